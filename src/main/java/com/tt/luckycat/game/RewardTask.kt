package com.tt.luckycat.game

import org.json.JSONObject

/**
 * Asks the SDK's server for the reward of a watched reward video of [taskKey] (POST
 * [TaskService.PATH_REWARD_VIDEO_REWARD] with task_key and extra). Run off the main thread; the
 * callback runs on the main thread.
 */
class RewardTask(
    private val taskKey: String?,
    private val extra: JSONObject?,
    private val callback: Callback
) : Runnable {

    interface Callback {
        fun onSuccess(data: RewardResult)
        fun onFailed(errorCode: Int, errorMsg: String?)
    }

    override fun run() {
        if (taskKey.isNullOrEmpty()) {
            ThreadUtils.runOnUiThread(Runnable { callback.onFailed(TaskService.ERR_NETWORK, "task_key is empty") })
            return
        }
        val body = JSONObject()
        body.put("task_key", taskKey)
        body.put("extra", extra ?: JSONObject())
        val answer = TaskService.request(TaskService.PATH_REWARD_VIDEO_REWARD, body)
        val data = answer.data
        val result = if (answer.errNo == 0 && data != null) parseResult(data) else null
        ThreadUtils.runOnUiThread(Runnable {
            if (result != null) {
                callback.onSuccess(result)
            } else {
                callback.onFailed(answer.failCode(), answer.failMsg())
            }
        })
    }

    private fun parseResult(data: JSONObject): RewardResult {
        val result = RewardResult(
            data.optInt("reward_no"),
            data.optString("reward_tips"),
            data.optString("reward_type"),
            data.optInt("reward_amount"),
            data.optBoolean("is_ad"),
            data.optInt("ad_amount"),
            data.optInt("rit"),
            data.optString("ad_task_key"),
            data.optString("ad_btn"),
            data.optString("ad_tag"),
            data.optString("display_title_first"),
            data.optString("display_title_second"),
            data.optString("btm_display_btn"),
            data.optString("btm_schema"),
            data.toString()
        )
        // 1: the reward depends on the ad's cpm, so the caller is asked for the expected reward.
        result.rewardMode = data.optInt("reward_mode")
        return result
    }
}
