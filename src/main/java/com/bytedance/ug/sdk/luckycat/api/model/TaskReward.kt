/*
 * What a granted auto reward gave: the task, reward type and amount.
 */
package com.bytedance.ug.sdk.luckycat.api.model

class TaskReward(val taskKey: String, val rewardType: String, val rewardAmount: Int)
