/*
 * Exposes the one-time task update to pages as a bridge method and turns the task manager's result
 * into a map the page reads. The handler requires task_key and passes show_toast and step through.
 * It answers with the task status data merged with an auto_reward entry built by toBridgeData.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.custom_task.AutoRewardResult
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import org.json.JSONObject

/** luckycatUpdateOneTimeTask: moves the one-time task task_key on by step (1); answers its status and auto reward. */
class EighteenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatUpdateOneTimeTask"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // A null from requireString ends the call here, and this method sends no other answer.
        val taskKey = requireString(params, "task_key", callback) ?: return
        CustomTaskManager.updateOneTimeTaskDone(taskKey, params.optBoolean("show_toast", false),
            object : IUpdateOneTimeTaskCallback {
                override fun onSuccess(taskStatus: TaskStatus, autoRewardResult: AutoRewardResult) =
                    success(callback, taskStatus.toBridgeData() + ("auto_reward" to autoRewardResult.toBridgeData()))

                override fun onFailed(errCode: Int, errMsg: String) = failure(callback, errCode, errMsg)
            }, params.optInt("step", 1))
    }
}

/** An auto reward's outcome as the page reads it; reward_type/reward_amount only when granted. */
internal fun AutoRewardResult.toBridgeData(): Map<String, Any> {
    // linkedMapOf keeps the fields in this order in the answer.
    val data = linkedMapOf<String, Any>("code" to code, "is_success" to isSuccess,
        "server_code" to serverCode, "server_msg" to serverMsg)
    // With no task reward, the two reward fields are left out rather than sent as null.
    taskReward?.let {
        data["reward_type"] = it.rewardType
        data["reward_amount"] = it.rewardAmount
    }
    return data
}
