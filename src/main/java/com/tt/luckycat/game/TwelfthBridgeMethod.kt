/*
 * Bridge entry that asks the SDK for the reward of task_key and relays the answer data, or the
 * error code and message. extra defaults to an empty object, and show_toast and force_network
 * default to false when absent. A missing task_key stops before any request.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback
import org.json.JSONObject

/** luckycatGetReward: asks the reward of task_key (with extra), toasting it when show_toast. */
class TwelfthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetReward"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val taskKey = requireString(params, "task_key", callback) ?: return
        LuckyCatSdk.getInstance().requestRewardWithToast(taskKey, params.optJSONObject("extra") ?: JSONObject(),
            params.optBoolean("show_toast", false), params.optBoolean("force_network", false),
            object : IGetRewardCallback {
                override fun onSuccess(data: JSONObject) = success(callback, data)
                override fun onFailed(errorCode: Int, errorMsg: String?) = failure(callback, errorCode, errorMsg)
            })
    }
}
