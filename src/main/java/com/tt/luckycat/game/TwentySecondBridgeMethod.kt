/*
 * Bridge entry that queries the current reward once and answers gold and cash as integers, or
 * relays the error code and message; the page's params are not read.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import org.json.JSONObject

/** luckycatGetCurrentReward: the user's current {gold, cash}. */
class TwentySecondBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetCurrentReward"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        LuckyCatSdk.queryCurrentReward(object : IGetRewardOneTimeCallback {
            override fun onSuccess(gold: Int, cash: Int) = success(callback, mapOf("gold" to gold, "cash" to cash))
            override fun onFailed(errorCode: Int, errorMsg: String?) = failure(callback, errorCode, errorMsg)
        })
    }
}
