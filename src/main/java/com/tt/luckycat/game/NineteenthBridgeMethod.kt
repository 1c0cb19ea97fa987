/*
 * The handler checks task_key, asks CustomTaskManager for that task's progress, and answers the
 * page with the progress flattened by toBridgeData or with the manager's error code. toBridgeData
 * turns a TaskProgress into a map and puts each step, as its own map, in a list under steps.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskProgress
import org.json.JSONObject

/** luckycatGetMultiTimeTaskProgress: the progress of the multi-time task task_key. */
class NineteenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetMultiTimeTaskProgress"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // A missing or empty key has already been answered as a failure, so the handler only
        // returns.
        val taskKey = requireString(params, "task_key", callback) ?: return
        CustomTaskManager.getMultiTimeTaskProgress(taskKey, object : IMultiTimeTaskCallback {
            override fun onSuccess(taskProgress: TaskProgress) = success(callback, taskProgress.toBridgeData())
            // The SDK's code goes into data.error_code, while the answer's own code stays 0.
            override fun onFailed(errCode: Int, errMsg: String) = failure(callback, errCode, errMsg)
        })
    }
}

/** A multi-time task's progress and steps as the page reads them. */
internal fun TaskProgress.toBridgeData(): Map<String, Any> = mapOf("task_key" to taskKey,
    "is_task_done" to isTaskDone, "progress_value" to progressValue, "progress_total_value" to progressTotalValue,
    "reward_received_count" to rewardReceivedCount, "reward_unreceived_count" to rewardUnreceivedCount,
    "reward_received_value" to rewardReceivedValue,
    "steps" to detailTaskSteps.map {
        // Each detail step becomes one map, in the order the progress lists them.
        mapOf("desc" to it.desc, "step_value" to it.stepValue, "reward_type" to it.rewardType,
            "reward_amount" to it.rewardAmount, "reward_status" to it.rewardStatus)
    })
