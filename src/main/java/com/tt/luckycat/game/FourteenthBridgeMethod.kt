/*
 * Checks through the SDK whether the reward for task_key can be claimed and forwards the result's
 * fields to the page.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import org.json.JSONObject

/** luckycatCheckTaskReward: whether the reward of task_key can be taken, {task_key, reward_status, schema, extra}. */
class FourteenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatCheckTaskReward"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val taskKey = requireString(params, "task_key", callback) ?: return
        LuckyCatSdk.getInstance().checkTaskReward(taskKey, object : ICheckRewardCallback {
            override fun onSuccess(result: CheckRewardResult) {
                success(callback, mapOf("task_key" to result.taskKey, "reward_status" to result.rewardStatus,
                    "schema" to result.schema, "extra" to (result.extra ?: JSONObject())))
            }

            // The failure code and message are forwarded unchanged, and a null message is passed
            // on as is.
            override fun onFailed(errorCode: Int, errorMsg: String?) = failure(callback, errorCode, errorMsg)
        })
    }
}
