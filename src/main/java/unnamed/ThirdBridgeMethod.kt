/*
 * Bridge handler that passes the page's bind-start signal to the view listener and answers
 * success; FourthBridgeMethod sends the matching end.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.tt.luckycat.game.LuckyCatBridgeMethod
import org.json.JSONObject

/** luckycatBindStart: the page starts binding the account. */
class ThirdBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatBindStart"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val listener = requireHolder(viewListener, "page", callback) ?: return
        listener.onBindStart()
        success(callback)
    }
}
