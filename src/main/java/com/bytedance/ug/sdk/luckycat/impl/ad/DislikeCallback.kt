/*
 * Adapts the ad SDK's dislike callback to IBannerAdCallback: only a selection is forwarded,
 * dropping position, value and the enforce flag; show and cancel do nothing.
 */
package com.bytedance.ug.sdk.luckycat.impl.ad

import com.bytedance.sdk.openadsdk.TTAdDislike

/**
 * Tells the banner's callback when the user picks a "not interested" option on the ad.
 */
class DislikeCallback(private val callback: IBannerAdCallback) :
    TTAdDislike.DislikeInteractionCallback {
    override fun onShow() {
    }

    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        callback.onDislikeSelect()
    }

    override fun onCancel() {
    }
}
