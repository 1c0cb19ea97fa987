/*
 * Bridge entry for login that answers at once when the config reports a logged-in user. Otherwise
 * it needs both an activity and a js bridge helper before it starts the host login. The pending
 * method and callback are parked in the helper, and unpark decides whether this login's outcome
 * may still reply.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper
import com.tt.luckycat.game.LuckyCatBridgeMethod
import org.json.JSONObject

/**
 * luckycatLogin: answers at once when logged in; else parks itself in the helper and starts the
 * host's login. The login's outcome answers it, or else the helper's next onResume does.
 */
class EighthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatLogin"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val config = LuckyCatToBConfigManager.getInstance()
        if (config.isLogin()) {
            success(callback)
            return
        }
        val host = requireHolder(activity, "activity", callback) ?: return
        val helper = requireHolder(jsBridgeHelper, "page", callback) ?: return
        // Parked before login starts, so a login that answers synchronously already finds this
        // callback in place and can unpark it.
        helper.mPendingLoginMethod = this
        helper.mPendingLoginBridgeContext = callback
        config.login(host, params.string("platform"), params.string("extra"), object : ILoginCallback {
            override fun loginSuccess() {
                if (unpark(helper, callback)) success(callback)
            }

            override fun loginFailed(errCode: Int, errMsg: String?) {
                if (unpark(helper, callback)) failure(callback, errCode, errMsg)
            }
        })
    }

    /** Clears the helper's pending login if it is still this call's; true when it was. */
    private fun unpark(helper: LuckycatJsBridgeHelper, callback: XBridgeMethod.Callback): Boolean {
        // Compared by identity. If a newer call or another answerer has replaced or emptied the
        // slot, this login outcome is dropped, so the callback is answered at most once from here.
        if (helper.mPendingLoginBridgeContext !== callback) return false
        helper.mPendingLoginBridgeContext = null
        helper.mPendingLoginMethod = null
        return true
    }
}
