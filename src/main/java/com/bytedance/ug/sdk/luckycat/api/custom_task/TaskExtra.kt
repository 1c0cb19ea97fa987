/*
 * Holds the reward settings for a custom task: the callback reward type with its cpm and amount,
 * plus optional extra fields that default to REWARD_DEFAULT or null.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

data class TaskExtra(
    var callbackRewardType: Int, // 回调给前端的奖励类型, 0 无奖励, 1 金币, 2 CPM
    var cpm: Int,
    var amount : Int,

    //extra 中一些业务的特殊配置

    var ritId: String? = REWARD_DEFAULT,
    var rewardType: String? = REWARD_DEFAULT,
    var isSubRit: Boolean? = null
) {
    /**
     * The CALLBACK_REWARD_TYPE_* codes match the values listed for callbackRewardType.
     */
    companion object {
        const val CALLBACK_REWARD_TYPE_NONE = 0
        const val CALLBACK_REWARD_TYPE_GOLD = 1
        const val CALLBACK_REWARD_TYPE_CPM = 2

        const val REWARD_DEFAULT = ""
        const val REWARD_GOLD = "gold"
        const val REWARD_RMB = "rmb"
    }

}
