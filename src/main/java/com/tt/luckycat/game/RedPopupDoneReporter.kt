/*
 * Claims the red packet reward with one POST of an empty JSON body and turns the answer into a
 * RewardResult for a ResultCallback. DoneRequestTask does the request and parsing in a Runnable
 * given to ThreadUtils.execute. It then posts SuccessDispatchTask, ErrorDispatchTask or a plain
 * onFail to the main looper Handler, and reports the outcome to RedPacketReporter after posting.
 * Success needs err_no equal to 0 and a data object; nested fields have fallbacks, so a partial
 * data object still yields a full result.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONException
import org.json.JSONObject

/**
 * 领取红包的Api
 */
object RedPopupDoneReporter {

    private const val BASE_URL = "https://reward-api.example"
    private const val DONE_URL = "$BASE_URL/luckycat/open/v1/task/done/redpack_popup"

    /**
     * Main looper handler; all three callback paths post through it, so ResultCallback is only
     * called on the UI thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun reportRedPopupDone(callback: ResultCallback) {
        // Returns immediately; the outcome arrives later through exactly one callback call.
        ThreadUtils.execute(DoneRequestTask(callback))
    }


    /**
     * Outcomes: data present goes to SuccessDispatchTask, a non-zero err_no goes to
     * ErrorDispatchTask, and an empty, unreadable or incomplete response goes to onFail.
     */
    private class DoneRequestTask(
        private val callback: ResultCallback
    ) : Runnable {
        override fun run() {
            // 请求领取红包结果
            val response = try { LuckyCatToBConfigManager.getInstance().executePost(ServerRequest.TIMEOUT, DONE_URL, JSONObject()) } catch (e: Exception) { null }
            if (response != null && response.content.isNotEmpty()) {
                // An answer that is no JSON reads as an empty object, which goes to onFail below.
                val resultJson = try { JSONObject(response.content) } catch (e: JSONException) { JSONObject() }
                // Both header keys must be present; otherwise the body, even with data, goes to
                // onFail.
                if (resultJson.has("err_no") && resultJson.has("err_tips")) {
                    val errNo = resultJson.optInt("err_no")
                    val errTips = resultJson.optString("err_tips")
                    if (errNo == 0) { // 领取红包成功
                        val dataJson = resultJson.optJSONObject("data")
                        if (dataJson != null) {
                            // Numeric fields missing from data read as 0 and string fields as
                            // empty, through the optInt and optString defaults.
                            val rewardNo = dataJson.optInt("reward_no")
                            val rewardTips = dataJson.optString("reward_tips") // 激励的文案
                            val rewardType = dataJson.optString("reward_type") // 激励类型
                            val rewardAmount = dataJson.optInt("reward_amount") // 领取金额
                            val isAd = dataJson.optBoolean("is_ad")  // 是否需要广告
                            // 100 applies only when data has no ad object; an ad object lacking
                            // amount gives 0 instead.
                            val adAmount = dataJson.optJSONObject("ad")?.optInt("amount") ?: 100  // 广告领取金额
                            // Stays null without an ad object; SuccessDispatchTask turns that null
                            // into 0, just as a null adTaskKey becomes an empty string.
                            val rit = dataJson.optJSONObject("ad")?.optInt("rit") // 广告激励ID
                            val adTaskKey = dataJson.optJSONObject("ad")?.optString("ad_task_key") // 广告激励Key
                            val displayBtn = dataJson.optJSONObject("ad")?.optString("display_btn") ?: ""  // 领取广告红包的按钮文案
                            val displayTag = dataJson.optJSONObject("ad")?.optString("display_tag") ?: ""  // 领取广告红包的角标文案
                            val displayTitleFirst = dataJson.optString("display_title_first") ?: ""  // 领取成功后文案第一行
                            val displayTitleSecond = dataJson.optString("display_title_second") ?: "" // 领取成功后文案第二行
                            val btmDisplayBtn =
                                dataJson.optJSONObject("btm")?.optString("display_btn") ?: "" // 底部按钮文案
                            val btmSchema = dataJson.optJSONObject("btm")?.optString("schema") ?: ""  // 底部按钮对应 schema
                            var withdrawTitle =
                                dataJson.optJSONObject("withdraw")?.optString("display_title") ?: ""   // 提现按钮文案

                            // 提现文案不为空时替换广告按钮文案，并清空角标
                            var adBtn: String = displayBtn
                            var adTag: String = displayTag
                            // For example displayBtn "A", displayTag "T" and a withdraw title "W"
                            // give adBtn "W" and an empty adTag; with no withdraw object both keep
                            // the ad values.
                            if (!withdrawTitle.isNullOrEmpty()) {
                                adBtn = withdrawTitle
                                adTag = ""
                            }

                            // Posting is asynchronous, so the success report below runs right
                            // after without waiting for onResult.
                            handler.post( // 回到主线程回传数据
                                SuccessDispatchTask(
                                    callback = callback,
                                    rewardNo = rewardNo,
                                    rewardTips = rewardTips,
                                    rewardType = rewardType,
                                    rewardAmount = rewardAmount,
                                    isAd = isAd,
                                    adAmount = adAmount,
                                    rit = rit,
                                    adTaskKey = adTaskKey,
                                    adBtn = adBtn,
                                    adTag = adTag,
                                    displayTitleFirst = displayTitleFirst,
                                    displayTitleSecond = displayTitleSecond,
                                    btmDisplayBtn = btmDisplayBtn,
                                    btmSchema = btmSchema,
                                    data = dataJson
                                )
                            )

                            //红包领取结果打点
                            RedPacketReporter.reportRedDoneResult(0, "")
                            return
                        }
                    } else { // 领取红包失败
                        // Any non-zero err_no ends here whether or not data is present, and the
                        // same err_no and err_tips go into the report.
                        handler.post(
                            ErrorDispatchTask(
                                callback = callback,
                                errNo = errNo,
                                errTips = errTips
                            )
                        )

                        //红包领取结果打点
                        RedPacketReporter.reportRedDoneResult(errNo, errTips)
                        return
                    }
                    // A success without data falls through to the unknown-failure fallback.
                }
            }
            // Reached when the response is null, has empty content, lacks err_no or err_tips, or is
            // a success without data.
            handler.post {
                callback.onFail()
            }

            //红包领取结果打点
            RedPacketReporter.reportRedDoneResult(-1, "unknown")
        }
    }

    /**
     * 领取红包成功处理结果
     */
    private class SuccessDispatchTask(
        private val callback: ResultCallback,
        private val rewardNo: Int,
        private val rewardTips: String,
        private val rewardType: String,
        private val rewardAmount: Int,
        private val isAd: Boolean,
        private val adAmount: Int,
        private val rit: Int?,
        private val adTaskKey: String?,
        private val adBtn: String,
        private val adTag: String,
        private val displayTitleFirst: String,
        private val displayTitleSecond: String,
        private val btmDisplayBtn: String,
        private val btmSchema: String,
        private val data: JSONObject
    ) : Runnable {
        /**
         * Runs on the main thread; data.toString() hands the whole raw data object along as a JSON
         * string beside the parsed fields.
         */
        override fun run() {
            callback.onResult(
                RewardResult(
                    rewardNo, rewardTips, rewardType, rewardAmount, isAd, adAmount, rit ?: 0,
                    adTaskKey ?: "", adBtn, adTag, displayTitleFirst, displayTitleSecond,
                    btmDisplayBtn, btmSchema, data.toString()
                )
            )
        }
    }

    /**
     * 领取红包错误处理结果
     */
    private class ErrorDispatchTask(
        private val callback: ResultCallback,
        private val errNo: Int,
        private val errTips: String
    ) : Runnable {
        /**
         * Builds the result from the server error code and tips alone, through RewardResult's
         * two-argument constructor.
         */
        override fun run() {
            callback.onResult(
                RewardResult(errNo, errTips)
            )
        }
    }
}
