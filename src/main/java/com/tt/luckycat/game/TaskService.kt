/*
 * Each request wraps its work in a Runnable for ThreadUtils.execute. The worker builds a JSON
 * body, calls request, and hands the resulting ServerAnswer to a deliver helper or an inline
 * block. Those parse the data on the worker and then switch to ThreadUtils.runOnUiThread for the
 * callback. A result counts as a success only when errNo is 0 and data is non-null; every other
 * case reports failCode and failMsg. PATH_SIGN_IN is also used by SigninLoader.
 */
package com.tt.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.IOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskProgress
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStep
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Custom-task requests to the SDK's server. Each runs off the main thread and calls back on the
 * main thread; every answer is `{"err_no":0,"err_tips":"","data":{...}}`.
 */
object TaskService {

    /**
     * The paths have no leading slash; request appends them straight to getUrlPrefix(), so the
     * prefix supplies any separator.
     */
    const val PATH_ONE_TIME_STATUS = "luckycat/open/v1/task/one_time/status"
    const val PATH_ONE_TIME_UPDATE = "luckycat/open/v1/task/one_time/update"
    const val PATH_MULTI_TIME_PROGRESS = "luckycat/open/v1/task/multi_time/progress"
    const val PATH_MULTI_TIME_UPDATE = "luckycat/open/v1/task/multi_time/update"
    const val PATH_AUTO_REWARD = "luckycat/open/v1/task/auto_reward"
    const val PATH_REWARD_VIDEO_REWARD = "luckycat/open/v1/task/reward_video/reward"
    const val PATH_TASK_INFO = "luckycat/open/v1/task/task_info"
    const val PATH_SIGN_IN = "luckycat/open/v1/sign_in/done"
    const val PATH_CHECK_REWARD = "luckycat/open/v1/task/check_reward"
    const val PATH_TREASURE_OPEN = "luckycat/open/v1/task/treasure/open"

    fun fetchOneTimeTaskStatus(taskKey: String, callback: IOneTimeTaskCallback) {
        ThreadUtils.execute(Runnable {
            // The body is only {task_key}; the status read and the update share deliverOneTime, so
            // both answer with the same TaskStatus shape.
            val answer = request(PATH_ONE_TIME_STATUS, JSONObject().put("task_key", taskKey))
            deliverOneTime(answer, callback)
        })
    }

    /**
     * Sets the task's progress to [progress] (CustomTaskManager caps it at the target); the server
     * marks the task done when progress reaches the target and keeps [taskExtra] for its reward.
     */
    fun updateOneTimeStatus(taskKey: String, callback: IOneTimeTaskCallback, progress: Int, taskExtra: TaskExtra) {
        ThreadUtils.execute(Runnable {
            // The body is built on the worker thread, so taskExtra is read there rather than on
            // the caller's thread.
            val body = JSONObject()
            body.put("task_key", taskKey)
            body.put("progress", progress)
            // The extra field is always a nested object from extraToJson, even when every value in
            // it is empty.
            body.put("extra", extraToJson(taskExtra))
            deliverOneTime(request(PATH_ONE_TIME_UPDATE, body), callback)
        })
    }

    fun fetchMultiTimeTaskProgress(taskKey: String, callback: IMultiTimeTaskCallback) {
        ThreadUtils.execute(Runnable {
            // This is the read-only counterpart of updateMultiTimeProgress; both parse through
            // parseTaskProgress.
            val answer = request(PATH_MULTI_TIME_PROGRESS, JSONObject().put("task_key", taskKey))
            deliverMultiTime(answer, callback)
        })
    }

    /** Sets the task's absolute progress value; the server marks each step reached by it. */
    fun updateMultiTimeProgress(taskKey: String, progressValue: Int, callback: IMultiTimeTaskCallback, taskExtra: TaskExtra) {
        ThreadUtils.execute(Runnable {
            val body = JSONObject()
            body.put("task_key", taskKey)
            // progress_value is sent as given, with no clamping or check against previous
            // progress.
            body.put("progress_value", progressValue)
            body.put("extra", extraToJson(taskExtra))
            deliverMultiTime(request(PATH_MULTI_TIME_UPDATE, body), callback)
        })
    }

    /**
     * Asks the server to grant every receivable reward of the task. The callback gets
     * (granted, errCode, errMsg, taskDone): taskDone is the answer's "task_done" object
     * (reward_type, reward_amount) when granted.
     */
    fun requestAutoReward(taskKey: String, callback: (Boolean, Int, String, JSONObject?) -> Unit) {
        ThreadUtils.execute(Runnable {
            val answer = request(PATH_AUTO_REWARD, JSONObject().put("task_key", taskKey))
            // taskDone is read before the thread switch. It is null whenever data or task_done is
            // absent, even when errNo is 0, so a caller must not expect a non-null object on
            // success.
            val taskDone = answer.data?.optJSONObject("task_done")
            ThreadUtils.runOnUiThread(Runnable {
                // Unlike the other requests, the raw errNo and errTips are passed on as they are
                // instead of failCode and failMsg.
                callback(answer.errNo == 0, answer.errNo, answer.errTips, taskDone)
            })
        })
    }

    /**
     * Asks the server whether the reward of [taskKey] can be taken now (POST
     * [PATH_CHECK_REWARD], answer data reward_status: 0 yes, 1 no) and answers a
     * CheckRewardResult carrying [schema], the schema that takes it.
     */
    @JvmStatic
    fun checkReward(taskKey: String, schema: String, callback: ICheckRewardCallback) {
        ThreadUtils.execute(Runnable {
            val answer = request(PATH_CHECK_REWARD, JSONObject().put("task_key", taskKey))
            val data = answer.data
            ThreadUtils.runOnUiThread(Runnable {
                if (answer.errNo == 0 && data != null) {
                    // A missing reward_status defaults to 1, so an answer without it reads as not
                    // takeable. The whole data object is also handed to the result.
                    callback.onSuccess(CheckRewardResult(taskKey, data.optInt("reward_status", 1), schema, data))
                } else {
                    callback.onFailed(answer.failCode(), answer.failMsg())
                }
            })
        })
    }

    private fun deliverOneTime(answer: ServerAnswer, callback: IOneTimeTaskCallback) {
        val data = answer.data
        // Parsing happens on the worker, so only the finished TaskStatus, or null, crosses to the
        // UI thread.
        val status = if (answer.errNo == 0 && data != null) parseTaskStatus(data) else null
        ThreadUtils.runOnUiThread(Runnable {
            if (status != null) {
                callback.onSuccess(status)
            } else {
                callback.onFailed(answer.failCode(), answer.failMsg())
            }
        })
    }

    private fun deliverMultiTime(answer: ServerAnswer, callback: IMultiTimeTaskCallback) {
        val data = answer.data
        // A null progress means the request failed or returned no data, and then failure is
        // reported.
        val progress = if (answer.errNo == 0 && data != null) parseTaskProgress(data) else null
        ThreadUtils.runOnUiThread(Runnable {
            if (progress != null) {
                callback.onSuccess(progress)
            } else {
                callback.onFailed(answer.failCode(), answer.failMsg())
            }
        })
    }

    internal fun parseTaskStatus(data: JSONObject): TaskStatus {
        // No field is required: an empty data object still yields a TaskStatus of empty strings
        // and zeros.
        return TaskStatus(
            data.optString("task_key"),
            data.optString("reward_type"),
            data.optString("receive_method"),
            data.optInt("status_code"),
            data.optInt("current"),
            data.optInt("target"),
            data.optInt("reward_amount"),
            data.optInt("reward_received_value")
        )
    }

    /** The step counts and the received value are computed from the steps the server lists. */
    internal fun parseTaskProgress(data: JSONObject): TaskProgress {
        val steps = ArrayList<TaskStep>()
        val stepArray = data.optJSONArray("steps") ?: JSONArray()
        for (i in 0 until stepArray.length()) {
            // Entries that are not objects are skipped and do not count toward any of the totals.
            val step = stepArray.optJSONObject(i) ?: continue
            steps.add(TaskStep(step.optString("desc"), step.optInt("step_value"), step.optString("reward_type"),
                step.optInt("reward_amount"), step.optInt("reward_status")))
        }
        // With step statuses [2, 2, 1, 0] and amounts [10, 20, 30, 40], the counts are 4 steps, 2,
        // 1 and 1, and the summed amount is 30, taken from the status-2 steps only. Statuses
        // outside 0 to 2 count only in steps.size.
        return TaskProgress(
            data.optString("task_key"),
            data.optString("reward_type"),
            data.optString("receive_method"),
            data.optBoolean("is_task_done"),
            data.optInt("progress_value"),
            data.optInt("progress_next_value"),
            data.optInt("progress_total_value"),
            steps.size,
            steps.count { it.rewardStatus == 2 },
            steps.count { it.rewardStatus == 1 },
            steps.count { it.rewardStatus == 0 },
            steps.sumOf { if (it.rewardStatus == 2) it.rewardAmount else 0 },
            steps
        )
    }

    /**
     * Null ritId and rewardType become empty strings, and a null isSubRit becomes false, so those
     * keys are always present in the body.
     */
    private fun extraToJson(extra: TaskExtra): JSONObject {
        val json = JSONObject()
        json.put("callback_reward_type", extra.callbackRewardType)
        json.put("cpm", extra.cpm)
        json.put("amount", extra.amount)
        json.put("rit_id", extra.ritId ?: "")
        json.put("reward_type", extra.rewardType ?: "")
        json.put("is_sub_rit", extra.isSubRit ?: false)
        return json
    }

    /** POSTs [body] to the server at getUrlPrefix() + [path] on the calling (worker) thread; never throws. */
    @JvmStatic
    fun request(path: String, body: JSONObject): ServerAnswer =
        ServerRequest.fetch { it.executePost(ServerRequest.TIMEOUT, it.getUrlPrefix() + path, body) }
}
