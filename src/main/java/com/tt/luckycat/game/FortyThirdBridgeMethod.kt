/*
 * Requests the reward for a watched ad through RewardManager and maps the outcome to the bridge
 * answer. A reward becomes a success map; reward tips become a failure that carries the tips text.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import org.json.JSONObject

/** luckycatExcitingAdReward: the reward of a watched ad for task_key, {money_type, amount, content, raw_data}, or the tips. */
class FortyThirdBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatExcitingAdReward"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val taskKey = requireString(params, "task_key", callback) ?: return
        // A missing or non-object data field is sent as an empty object, and
        // is_video_type_download defaults to false.
        RewardManager.requestExcitingAdReward(taskKey, params.optJSONObject("data") ?: JSONObject(),
            params.optBoolean("is_video_type_download", false), object : RewardCallback {
                // The tips travel as the failure message, so the page must read them from the
                // failure rather than from a success.
                override fun onRewardTips(tips: String) = failure(callback, tips)
                override fun onRewardMoney(rewardMoney: RewardMoney) = success(callback, mapOf(
                    "money_type" to (rewardMoney.moneyType?.name ?: ""), "amount" to rewardMoney.amount,
                    "content" to rewardMoney.content, "raw_data" to rewardMoney.rawData))
            })
    }
}
