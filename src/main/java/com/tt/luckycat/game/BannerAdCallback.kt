/*
 * Handles the result of a banner ad load for a LuckyCatBrowserFragment. A rendered ad replaces the
 * contents of the fragment's banner container, full width and pinned to the bottom. A failure is
 * only logged, and a dislike empties the container.
 */
package com.tt.luckycat.game

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback

internal class BannerAdCallback(private val owner: LuckyCatBrowserFragment) : IBannerAdCallback {
    override fun onRenderSuccess(adView: View) {
        Logger.info("LuckyCatBrowserFragment", "addBannerAd success")
        owner.bannerContainer!!.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM
        owner.bannerContainer!!.addView(adView, layoutParams)
        // Once this is false, addBannerAd returns early, so this fragment never loads another
        // banner. A dislike empties the container but does not reset it.
        owner.isBannerAllowed = false
    }

    override fun onFail(errCode: Int, errMsg: String) {
        Logger.error("LuckyCatBrowserFragment", "addBannerAd fail" + errCode + " " + errMsg)
    }

    override fun onDislikeSelect() {
        if (owner.bannerContainer != null) {
            owner.bannerContainer!!.removeAllViews()
        }
    }
}
