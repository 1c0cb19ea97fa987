/*
 * Bridge handler that forwards either a cpm value or a cpm error from the page to the LuckyCatSdk
 * instance.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.tt.luckycat.game.LuckyCatBridgeMethod
import com.tt.luckycat.game.LuckyCatSdk
import org.json.JSONObject

/** luckycatNotifyCpm: tells the host's cpm listener the cpm (with extra), or the error_code/error_msg the page sends. */
class TwentyFourthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatNotifyCpm"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // The presence of error_code alone picks the error path, even when cpm is sent too; cpm is
        // required only on the other path.
        if (params.has("error_code")) {
            LuckyCatSdk.getInstance().notifyCpmError(params.optInt("error_code"), params.string("error_msg"))
        } else {
            val cpm = requireInt(params, "cpm", callback) ?: return
            LuckyCatSdk.getInstance().notifyCpmGet(cpm, params.optJSONObject("extra") ?: JSONObject())
        }
        success(callback)
    }
}
