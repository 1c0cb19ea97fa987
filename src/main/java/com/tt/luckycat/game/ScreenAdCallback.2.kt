package com.tt.luckycat.game

/**
 * Tracks whether the screen ad is on screen, so the owner does not request another one while it
 * shows.
 */
internal class ScreenAdCallback(private val owner: LuckyCatBrowserFragment) : ScreenAdListener {
    override fun onSuccess() {
        Logger.info("LuckyCatBrowserFragment", "addScreenAd success")
    }

    override fun onFail(errCode: Int, errMsg: String) {
        Logger.error("LuckyCatBrowserFragment", "addScreenAd fail" + errCode + " " + errMsg)
    }

    override fun onAdShow() {
        Logger.info("LuckyCatBrowserFragment", "addScreenAd onAdShow")
        owner.isScreenAdShowing = true
    }

    override fun onAdClose() {
        Logger.info("LuckyCatBrowserFragment", "addScreenAd onAdClose")
        owner.isScreenAdShowing = false
    }
}
