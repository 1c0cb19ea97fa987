/*
 * Gates and starts the task page's ads. Both loads first resolve a rit for the page path; the
 * banner then loads directly, while the screen ad must pass the daily amount and a random draw
 * before ScreenAdLoader runs. ScreenAdReporter adapts the loader's result and spends the amount on
 * show. Each failed gate reports its own negative code.
 */
package com.tt.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import kotlin.random.Random

/**
 * Screen and banner ads of the fission task page. The rit of each comes from TaskRitMap
 * (TASK_KEY_SCREEN / TASK_KEY_BANNER); a page whose path is not the task page, or a missing rit,
 * gets onFail. The screen ad also keeps to ScreenAdQuota: it is tried only while today's amount
 * lasts and with the configured show probability (percent, 0-100; -1 before any config never
 * shows), and each show consumes one unit. Loads go through ScreenAdLoader.
 */
object AdManager {
    private const val TAG = "AdManager"
    private const val TASK_PAGE_PATH = "open_fission_falcon/page/task"

    const val ERROR_NO_RIT = -1
    const val ERROR_NO_QUOTA = -2
    const val ERROR_NOT_DRAWN = -3
    const val ERROR_NO_AD = -4

    fun loadBannerAd(context: Context, callback: IBannerAdCallback, urlPath: String?) {
        val rit = ritOf(TaskRitMap.TASK_KEY_BANNER, urlPath)
        if (rit == null) {
            callback.onFail(ERROR_NO_RIT, "no banner rit for $urlPath")
            return
        }
        ScreenAdLoader.loadBannerAd(context, rit, callback)
    }

    fun loadScreenAd(context: Context, listener: ScreenAdListener, urlPath: String?) {
        val rit = ritOf(TaskRitMap.TASK_KEY_SCREEN, urlPath)
        if (rit == null) {
            listener.onFail(ERROR_NO_RIT, "no screen rit for $urlPath")
            return
        }
        // The amount is refreshed first and then checked; zero or below fails with ERROR_NO_QUOTA.
        if (ScreenAdQuota.refreshCurrentAmount() <= 0) {
            listener.onFail(ERROR_NO_QUOTA, "screen ad amount used up today")
            return
        }
        val probability = ScreenAdQuota.getScreenShowProbability()
        // nextInt(100) gives 0 to 99, so probability 30 passes on 30 of the 100 values, 100 always
        // passes, and 0 or -1 never does.
        if (Random.nextInt(100) >= probability) {
            listener.onFail(ERROR_NOT_DRAWN, "screen ad not drawn, probability $probability")
            return
        }
        Logger.d(TAG, "loadScreenAd $rit")
        ScreenAdLoader.loadScreenAd(context, rit, ScreenAdReporter(listener))
    }

    /** The rit for taskKey on the task page; null on any other page or when the map has none. */
    private fun ritOf(taskKey: String, urlPath: String?): String? {
        // The path only has to contain the task page path, so a prefix or query string still
        // matches.
        if (urlPath == null || !urlPath.contains(TASK_PAGE_PATH)) {
            return null
        }
        val rit = TaskRitMap.getRitId(taskKey)
        // An empty rit from the map counts as missing.
        return if (rit.isEmpty()) null else rit
    }

    /**
     * Turns the loader's ScreenAdCallback into the page's ScreenAdListener. The show is the
     * success, and it consumes one unit of the day's amount.
     */
    private class ScreenAdReporter(private val listener: ScreenAdListener) : ScreenAdCallback {
        override fun onLoadFailed() {
            listener.onFail(ERROR_NO_AD, "no screen ad loaded")
        }

        override fun onError(code: Int, errorMessage: String) {
            listener.onFail(code, errorMessage)
        }

        /**
         * The amount is spent before the listener hears of the show, and both success and show are
         * reported to it.
         */
        override fun onAdShow() {
            ScreenAdQuota.consumeAmount()
            listener.onSuccess()
            listener.onAdShow()
        }

        override fun onAdClose() {
            listener.onAdClose()
        }
    }
}
