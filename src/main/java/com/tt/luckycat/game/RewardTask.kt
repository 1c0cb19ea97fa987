/*
 * Sends the reward-video reward request through ServerRequest and turns the unwrapped data into a
 * RewardResult for the callback. The task-key check throws inside send rather than in the
 * constructor, so that failure arrives through the usual onFailed path, like a network error.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject

/**
 * Asks the SDK's server for the reward of a watched reward video of [taskKey] (POST
 * [TaskService.PATH_REWARD_VIDEO_REWARD] with task_key and extra). Run off the main thread; the
 * callback runs on the main thread. Without a task key nothing is sent and the callback fails
 * with [ServerRequest.ERROR_EXCEPTION].
 */
class RewardTask(
    private val taskKey: String?,
    private val extra: JSONObject?,
    private val callback: Callback
) : ServerRequest() {

    /**
     * Receives the outcome on the main thread; errorMsg is nullable here, although ServerRequest
     * always passes non-null text.
     */
    interface Callback {
        fun onSuccess(data: RewardResult)
        fun onFailed(errorCode: Int, errorMsg: String?)
    }

    override fun send(manager: LuckyCatToBConfigManager): NetResponse? {
        // The IllegalArgumentException carries "task_key is empty", which fetch turns into the
        // failure message.
        require(!taskKey.isNullOrEmpty()) { "task_key is empty" }
        return post(manager, TaskService.PATH_REWARD_VIDEO_REWARD, JSONObject().put("task_key", taskKey).put("extra", extra ?: JSONObject()))
    }

    override fun onSuccess(data: JSONObject) = callback.onSuccess(parseResult(data))

    override fun onFailed(errorCode: Int, errorMsg: String) = callback.onFailed(errorCode, errorMsg)

    private fun parseResult(data: JSONObject): RewardResult {
        // Missing fields take the opt defaults (0, "", false), and reward_type becomes "" rather
        // than null. Example: data {"reward_amount":50} gives rewardAmount 50, every other number
        // 0, and extraData equal to that same JSON text.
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
