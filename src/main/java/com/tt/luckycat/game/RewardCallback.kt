/*
 * Receives reward results as either a tips text or a RewardMoney value.
 */
package com.tt.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney

/**
 * 激励结果回调
 */
interface RewardCallback {
    fun onRewardTips(tips: String)
    fun onRewardMoney(rewardMoney: RewardMoney)
}
