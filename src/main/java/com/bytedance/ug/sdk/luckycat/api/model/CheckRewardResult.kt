package com.bytedance.ug.sdk.luckycat.api.model

import org.json.JSONObject

/**
 * rewardStatus 0 means the reward can be taken now (by opening schema), 1 that it cannot.
 */
class CheckRewardResult(
    val taskKey: String,
    val rewardStatus: Int,
    val schema: String,
    val extra: JSONObject?
)
