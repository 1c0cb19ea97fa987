/*
 * The two money kinds a RewardMoney can carry.
 */
package com.bytedance.ug.sdk.luckycat.api.model

enum class MoneyType {
    GOLD,
    RMB
}
