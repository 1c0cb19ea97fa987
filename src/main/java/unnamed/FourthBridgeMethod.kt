/*
 * Bridge handler that passes the page's bind-end signal to the view listener and answers success;
 * with no listener the call stops at requireHolder.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.tt.luckycat.game.LuckyCatBridgeMethod
import org.json.JSONObject

/** luckycatBindEnd: the page has finished binding the account. */
class FourthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatBindEnd"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val listener = requireHolder(viewListener, "page", callback) ?: return
        listener.onBindEnd()
        success(callback)
    }
}
