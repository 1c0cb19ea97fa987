/*
 * Carries the loaded sign-in state that SigninManager renders: streak, day rewards, ad conditions
 * and display texts.
 */
package com.tt.luckycat.game

data class SigninModel(
    val rewardNo: Int,
    val dayList: List<DayReward> = emptyList(),
    val today: Int = 0,
    // 激励视频的数据源
    val showAd: Boolean = false,
    val adAmount: Int = 0,
    val adRit: Int = 0,
    val adTaskKey: String = "",
    val displayBtn: String = "",
    val displayTag: String = "",
    val displayTitleFirst: String = "",
    val displayTitleSecond: String = ""
)
