/*
 * Keeps a daily quota and a show probability for screen ads, mirrored in SharePrefHelper so they
 * survive restarts. updateConfig takes new limits from server data, refreshCurrentAmount resets
 * the remaining count to the total once per local day, and consumeAmount lowers it by one. All
 * fields load from preferences when the object is first used.
 */
package com.tt.luckycat.game

import android.text.format.DateUtils
import org.json.JSONObject
import java.util.TimeZone

object ScreenAdQuota {

    private const val KEY_SCREEN_SHOW_PROBABILITY = "screen_show_probability"
    private const val KEY_SCREEN_TOTAL_AMOUNT = "screen_total_amount"
    private const val KEY_CURRENT_AMOUNT = "current_amount"
    private const val KEY_ZERO_TIME_STAMP = "zero_time_stamp"

    private var screenShowProbability: Long = SharePrefHelper.getInstance()
        .getLong(KEY_SCREEN_SHOW_PROBABILITY, -1)  // 开屏广告展示概率

    private var screenTotalAmount: Long = SharePrefHelper.getInstance()
        .getLong(KEY_SCREEN_TOTAL_AMOUNT, 0)  // 开屏广告总额度

    /**
     * -1 marks a quota never set; updateConfig replaces it with the total.
     */
    private var currentAmount: Long = SharePrefHelper.getInstance() // 当前剩余额度
        .getLong(KEY_CURRENT_AMOUNT, -1)
    private var zeroTimeStamp: Long = SharePrefHelper.getInstance() // 零点的时间戳
        .getLong(KEY_ZERO_TIME_STAMP, 0)

    @JvmStatic
    fun getScreenShowProbability(): Long {
        return screenShowProbability
    }

    @JvmStatic
    fun refreshCurrentAmount(): Long {
        // 更新当前激励的额度，若当天的时间戳出现更改，则额度重置
        val currentTimeStamp = System.currentTimeMillis()
        val rawOffset = TimeZone.getDefault().rawOffset
        // Floors to local midnight in epoch millis: at UTC+8 rawOffset is 28,800,000, so 10:00
        // local becomes that day's 00:00 local, which is 16:00 UTC the day before. rawOffset
        // leaves out daylight saving.
        val currentDayZero =
            (currentTimeStamp + rawOffset) / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - rawOffset
        // The stored default 0 does not match a current midnight, so the first call resets to the
        // total.
        if (zeroTimeStamp != currentDayZero) {
            currentAmount = screenTotalAmount
            SharePrefHelper.getInstance().putLong(KEY_CURRENT_AMOUNT, currentAmount)
            zeroTimeStamp = currentDayZero
            SharePrefHelper.getInstance().putLong(KEY_ZERO_TIME_STAMP, zeroTimeStamp)
        }
        return currentAmount
    }

    @JvmStatic
    fun updateConfig(data: JSONObject) {
        // 用下发的ad_params更新配置
        val adParamsJson = data.optJSONObject("ad_params")
        if (adParamsJson != null) {
            screenShowProbability =
                adParamsJson.optLong(KEY_SCREEN_SHOW_PROBABILITY, -1) //开屏广告的展示概率
            screenTotalAmount =
                adParamsJson.optLong(KEY_SCREEN_TOTAL_AMOUNT, 0) //开屏广告额度

            if (currentAmount == -1L) { //进行初始化操作
                currentAmount = screenTotalAmount
                SharePrefHelper.getInstance().putLong(KEY_CURRENT_AMOUNT, currentAmount)
            }

            // Shrinks only: total 3 with 5 left gives 3, but raising the total leaves the
            // remainder until the next day's reset.
            if (currentAmount > screenTotalAmount) { //若是当前额度超标，则将当前额度削减为总额度
                currentAmount = screenTotalAmount
                SharePrefHelper.getInstance().putLong(KEY_CURRENT_AMOUNT, currentAmount)
            }
        }
        // Written even without ad_params, which then stores the unchanged values.
        SharePrefHelper.getInstance().putLong(KEY_SCREEN_SHOW_PROBABILITY, screenShowProbability)
        SharePrefHelper.getInstance().putLong(KEY_SCREEN_TOTAL_AMOUNT, screenTotalAmount)
    }

    @JvmStatic
    fun consumeAmount() {
        // 在本地消耗一次额度
        if (currentAmount > 0) {
            currentAmount -= 1
            SharePrefHelper.getInstance().putLong(KEY_CURRENT_AMOUNT, currentAmount)
        }
    }
}
