/*
 * Runnable that hands parsed token-refresh fields to the refresher's callback as WXTokenData.
 * WxTokenRefresher posts it to a main-looper handler, so the callback runs on the main thread. It
 * does nothing when the callback is null.
 */
package com.tt.luckycat.game

import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData

internal class RefreshSuccessTask(
    private val accessToken: String,
    private val expiresIn: Int?,
    private val refreshToken: String,
    private val openId: String,
    private val scope: String?,
    private val refresher: WxTokenRefresher
) : Runnable {

    override fun run() {
        // A leading 0 and an empty string fill the first two WXTokenData fields, ahead of the
        // token values.
        refresher.callback?.onSuccess(
            WXTokenData(
                0,
                "",
                accessToken,
                expiresIn,
                refreshToken,
                openId,
                scope
            )
        )
    }
}
