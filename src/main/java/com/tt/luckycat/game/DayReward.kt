/*
 * Holds the reward amount for one day in the sign-in progress list.
 */
package com.tt.luckycat.game

data class DayReward (
    val rewardAmount: Int
)
