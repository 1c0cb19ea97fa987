/*
 * Parcelable carrier of one reward outcome, either filled from a reward answer by RewardTask or
 * built as a failure through the secondary constructor.
 */
package com.tt.luckycat.game

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Result of a reward request (the red packet done request, a reward video's reward). It travels
 * to the done dialog as the Intent extra "model". A failed request carries only errNo/errTips.
 * extraData is the raw "data" JSON text of the answer (the done dialog reads "withdraw" and
 * "take_cash" from it); buttonText is the text of the dialog's main button.
 */
@Parcelize
data class RewardResult(
    val rewardNo: Int,
    val rewardTips: String,
    val rewardType: String?,
    val rewardAmount: Int,
    val isAd: Boolean,
    val adAmount: Int,
    val rit: Int,
    val adTaskKey: String,
    val buttonText: String,
    val adTag: String,
    val displayTitleFirst: String,
    val displayTitleSecond: String,
    val btmDisplayBtn: String,
    val btmSchema: String,
    val extraData: String?,
    val errNo: Int = 0,
    val errTips: String = "",
    var rewardMode: Int = 0
) : Parcelable {

    /**
     * Every other field gets an empty or zero value, and extraData gets "{}" so code that parses
     * it as JSON still finds an object; rewardMode keeps its default 0.
     */
    constructor(errNo: Int, errTips: String) : this(
        0, "", "", 0, false, 0, 0, "", "", "", "", "", "", "", "{}", errNo, errTips
    )
}
