/*
 * Bridge handler that reports the login state and user id from the LuckyCatToBConfigManager
 * singleton, read again on every call.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.LuckyCatBridgeMethod
import org.json.JSONObject

/** luckycatIsLogin: {is_login, user_id}. */
class NinthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatIsLogin"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val config = LuckyCatToBConfigManager.getInstance()
        // Before init these are false and 0, as ConfigNeutralTest shows.
        success(callback, mapOf("is_login" to config.isLogin(), "user_id" to config.getUserId()))
    }
}
