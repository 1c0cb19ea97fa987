/*
 * Bridge handler that reads task_key and asks CustomTaskManager for that one-time task's status.
 * It answers the page with toBridgeData's map, or with the manager's error code and message.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import org.json.JSONObject

/** luckycatGetOneTimeTaskStatus: the status of the one-time task task_key. */
class SeventeenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetOneTimeTaskStatus"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // Without a task_key string, requireString's null ends the call before any status query.
        val taskKey = requireString(params, "task_key", callback) ?: return
        CustomTaskManager.getOneTimeTaskStatus(taskKey, object : IOneTimeTaskCallback {
            // Status fields reach the page under snake_case keys such as status_code, current and
            // target.
            override fun onSuccess(taskStatus: TaskStatus) = success(callback, taskStatus.toBridgeData())
            override fun onFailed(errCode: Int, errMsg: String) = failure(callback, errCode, errMsg)
        })
    }
}

/** A one-time task's status as the page reads it. */
internal fun TaskStatus.toBridgeData(): Map<String, Any> = mapOf("task_key" to taskKey,
    "status_code" to statusCode, "current" to current, "target" to target,
    "reward_type" to rewardType, "reward_amount" to rewardAmount)
