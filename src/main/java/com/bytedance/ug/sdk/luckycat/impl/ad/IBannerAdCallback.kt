/*
 * The rendered view comes ready for the host to add; onFail carries a code and a message.
 */
package com.bytedance.ug.sdk.luckycat.impl.ad

import android.view.View

/**
 * Receives a banner (express) ad: its rendered view, a load failure, and the user's dislike choice.
 */
interface IBannerAdCallback {
    fun onRenderSuccess(adView: View)
    fun onFail(errCode: Int, errMsg: String)
    fun onDislikeSelect()
}
