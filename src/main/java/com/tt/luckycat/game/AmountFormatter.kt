/*
 * Turns an integer amount in hundredths into display text with 0 to 2 decimals: 200 gives "2", 150
 * gives "1.5", 123 gives "1.23".
 */
@file:JvmName("AmountFormatter")

package com.tt.luckycat.game

import java.text.DecimalFormat

/**
 * format金额显示
 */
fun formatAmount(amount: Int): String {
    if (amount % 100 == 0) {
        return "${amount / 100}"
    }
    if (amount % 10 == 0) {
        return DecimalFormat("0.0").format((amount / 100.0f).toDouble())
    }
    return DecimalFormat("0.00").format((amount / 100.0f).toDouble())
}
