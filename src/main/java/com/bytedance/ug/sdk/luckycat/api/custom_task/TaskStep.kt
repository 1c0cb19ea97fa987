package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * One step of a multi-time task, reached when the progress gets to stepValue. rewardStatus: 0 not
 * reached, 1 reached and reward not received, 2 received.
 */
data class TaskStep(
    val desc: String,
    val stepValue: Int,
    val rewardType: String,
    val rewardAmount: Int,
    val rewardStatus: Int
)
