package com.tt.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback
import org.json.JSONObject

/**
 * Asks the SDK's server for the reward-video rit id of [taskKey] (POST
 * [TaskService.PATH_TASK_INFO], answer data `{"rit_id": "..."}`). The callback runs on the main
 * thread; an empty rit id is a failure.
 */
class PostTaskInfoRequest(
    private val taskKey: String,
    private val callback: ITaskInfoCallback
) : Runnable {

    override fun run() {
        val answer = TaskService.request(TaskService.PATH_TASK_INFO, JSONObject().put("task_key", taskKey))
        val ritId = answer.data?.optString("rit_id") ?: ""
        ThreadUtils.runOnUiThread(Runnable {
            if (answer.errNo == 0 && ritId.isNotEmpty()) {
                callback.onSuccess(ritId)
            } else {
                callback.onFailed(answer.failCode(), if (answer.errNo == 0) "rit_id is empty" else answer.errTips)
            }
        })
    }
}
