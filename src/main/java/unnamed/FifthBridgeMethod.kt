/*
 * Bridge handler that lets the page close itself: the view listener may intercept the close, and
 * otherwise the activity is finished.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.tt.luckycat.game.LuckyCatBridgeMethod
import org.json.JSONObject

/** luckycatCloseWebview: finishes the page's activity unless the container intercepts the close. */
class FifthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatCloseWebview"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val listener = requireHolder(viewListener, "page", callback) ?: return
        val intercepted = listener.interceptClose()
        // The page gets its answer before the activity finishes, with closed false when the
        // listener intercepted the close.
        success(callback, mapOf("closed" to !intercepted))
        if (!intercepted) {
            activity?.finish()
        }
    }
}
