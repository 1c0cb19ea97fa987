/*
 * Bridge handler that forwards a reward change to the LuckyCatSdk instance and always answers
 * success.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.tt.luckycat.game.LuckyCatBridgeMethod
import com.tt.luckycat.game.LuckyCatSdk
import org.json.JSONObject

/** luckycatNotifyRewardChange: tells the host's reward listener the new gold and cash (queried when need_query). */
class TwentyThirdBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatNotifyRewardChange"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // need_query defaults to true, and a missing gold or cash is sent as 0.
        LuckyCatSdk.getInstance().notifyRewardChange(params.optBoolean("need_query", true),
            params.optInt("gold"), params.optInt("cash"))
        success(callback)
    }
}
