package com.tt.luckycat.game

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 红包弹窗配置信息数据类
 */
@Parcelize
data class RedPopupModel(
    val pop: Boolean = true,
    val amount: Int = 8,
    val needLogin: Boolean = false,
    val displayTitle: String = "",
    val displayUnit: String = "",
    val displayTag: String = "",
    val displayOpenIconUrl: String = "",
    val dialogKey: String = ""
) : Parcelable
