/*
 * A mutable reward holder; moneyType stays null until set, and amount starts at 0.
 */
package com.bytedance.ug.sdk.luckycat.api.model

/**
 * A reward as the host sees it. rawData keeps the full reward JSON text.
 */
class RewardMoney {
    var moneyType: MoneyType? = null
    var amount: Int = 0
    var content: String = ""
    var rawData: String = ""
}
