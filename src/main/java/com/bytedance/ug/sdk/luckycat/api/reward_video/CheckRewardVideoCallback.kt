/*
 * Adapts a task-info lookup into a reward check: success always yields status 0 with a video
 * schema built from the task key and rit id, and a null extra; failure passes the error code and
 * message through unchanged.
 */
package com.bytedance.ug.sdk.luckycat.api.reward_video

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult
import com.tt.luckycat.game.SchemaUtils

/**
 * Turns the rit id lookup of a reward-video task into a check result: with a rit id the reward
 * can be taken (status 0) by playing the video through the result's start_reward_video schema.
 */
class CheckRewardVideoCallback(
    private val taskKey: String,
    private val callback: ICheckRewardCallback
) : ITaskInfoCallback {

    override fun onSuccess(ritId: String) {
        callback.onSuccess(CheckRewardResult(taskKey, 0, SchemaUtils.buildRewardVideoSchema(taskKey, ritId), null))
    }

    override fun onFailed(errorCode: Int, errorMsg: String?) {
        callback.onFailed(errorCode, errorMsg)
    }
}
