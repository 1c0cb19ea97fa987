package com.bytedance.ug.sdk.luckycat.api.custom_task

import com.bytedance.ug.sdk.luckycat.api.model.TaskReward

/**
 * Outcome of CustomTaskManager's auto reward. code: -1 not an auto-reward task, -2 nothing to
 * receive, -3 the reward request failed, 0 granted (then taskReward is set). serverCode and
 * serverMsg are the reward request's own error code and message.
 */
data class AutoRewardResult(
    val isSuccess: Boolean,
    val code: Int,
    val taskReward: TaskReward?,
    val serverCode: Int,
    val serverMsg: String
)
