/*
 * Defines the results a full-screen ad load reports, plus a listener that logs a page's screen-ad
 * outcomes and records on the owning fragment whether that ad is on screen.
 */
package com.tt.luckycat.game

interface ScreenAdCallback {
    fun onLoadFailed()
    fun onError(code: Int, errorMessage: String)
    fun onAdShow()
    fun onAdClose()
}

internal class PageScreenAdCallback(private val owner: LuckyCatBrowserFragment) : ScreenAdListener {
    override fun onSuccess() {
        Logger.info("LuckyCatBrowserFragment", "addScreenAd success")
    }

    override fun onFail(errCode: Int, errMsg: String) {
        Logger.error("LuckyCatBrowserFragment", "addScreenAd fail" + errCode + " " + errMsg)
    }

    override fun onAdShow() {
        Logger.info("LuckyCatBrowserFragment", "addScreenAd onAdShow")
        // This stays true until onAdClose resets it.
        owner.isScreenAdShowing = true
    }

    override fun onAdClose() {
        Logger.info("LuckyCatBrowserFragment", "addScreenAd onAdClose")
        owner.isScreenAdShowing = false
    }
}
