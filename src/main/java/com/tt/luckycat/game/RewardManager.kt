/*
 * Requests an exciting-ad reward through LuckyCatSDK and turns the success JSON into a
 * RewardMoney. The SDK callback forwards the result to the caller's RewardCallback, then reports
 * it through RedPacketReporter.
 */
package com.tt.luckycat.game

import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import org.json.JSONObject

object RewardManager {
    /**
     * 请求激励广告获取奖励接口
     * @param callback：接口回调
     */
    @JvmStatic
    fun requestExcitingAdReward(
        taskKey: String,
        data: JSONObject,
        isVideoTypeDownload: Boolean,
        callback: RewardCallback
    ) {
        LuckyCatSDK.getExcitingAdReward(
            taskKey,
            data,
            true,
            isVideoTypeDownload,
            object : IGetRewardCallback {
                override fun onSuccess(data: JSONObject) {
                    val rewardMoney: RewardMoney = buildRewardMoney(data)
                    callback.onRewardMoney(rewardMoney)
                    // The caller is notified first and the result is reported afterward, with code
                    // 0 and an empty message marking success.
                    RedPacketReporter.reportRewardResult(0,"")
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    // The caller receives only the error message as a tip, while the numeric code
                    // goes to the monitor report.
                    callback.onRewardTips(errorMsg)
                    RedPacketReporter.reportRewardResult(errorCode,errorMsg)
                }
            })
    }

    private fun parseMoneyType(rewardTypeStr: String?): MoneyType? {
        // A null or empty type defaults to GOLD, and an unrecognised string yields null rather
        // than a default.
        if (TextUtils.isEmpty(rewardTypeStr)) return MoneyType.GOLD
        return when (rewardTypeStr) {
            "score", "gold" -> MoneyType.GOLD
            "cash", "rmb" -> MoneyType.RMB
            else -> null
        }
    }

    /**
     * Accepts two JSON layouts. reward_amount and reward_type are used first; when reward_amount
     * is missing or not positive, "amount" is read instead, and when reward_type is empty,
     * "amount_type" is used. For example, {"amount":5,"amount_type":"cash"} gives amount 5 with
     * RMB.
     */
    fun buildRewardMoney(data: JSONObject): RewardMoney {
        var amount = data.optInt("reward_amount", 0)
        var rewardTypeStr = data.optString("reward_type")
        if (amount <= 0) {
            // optInt defaults to 0 here as well, so a JSON with neither amount key yields amount
            // 0.
            amount = data.optInt("amount")
        }
        if (TextUtils.isEmpty(rewardTypeStr)) {
            rewardTypeStr = data.optString("amount_type")
        }
        val moneyType: MoneyType? = parseMoneyType(rewardTypeStr)
        val content: String = data.optString("content")
        val rewardMoney = RewardMoney()
        rewardMoney.moneyType = moneyType
        rewardMoney.amount = amount
        rewardMoney.content = content
        // The full JSON text is kept so consumers can read fields this method does not map.
        rewardMoney.rawData = data.toString()
        return rewardMoney
    }
}
