/*
 * send posts the task key as a JSON body; onSuccess takes rit_id out of the answer data, and
 * onFailed passes the server's code and message on unchanged.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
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
) : ServerRequest() {

    override fun send(manager: LuckyCatToBConfigManager) =
        post(manager, TaskService.PATH_TASK_INFO, JSONObject().put("task_key", taskKey))

    override fun onSuccess(data: JSONObject) {
        val ritId = data.optString("rit_id")
        // A missing rit_id reads as "" through optString, so it fails with ERROR_EXCEPTION just
        // like an empty one.
        if (ritId.isNotEmpty()) callback.onSuccess(ritId) else callback.onFailed(ERROR_EXCEPTION, "rit_id is empty")
    }

    override fun onFailed(errorCode: Int, errorMsg: String) = callback.onFailed(errorCode, errorMsg)
}
