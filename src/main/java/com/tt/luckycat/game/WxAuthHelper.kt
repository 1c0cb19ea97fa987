/*
 * Declares the shared success-or-failure callback for WeChat token requests, which
 * WxAuth.WxAuthCallback extends.
 */
package com.tt.luckycat.game

import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData

/**
 * Holds the callback type of the WeChat token requests (WxTokenRefresher, WxAuth).
 */
object WxAuthHelper {

    interface WxTokenCallback {
        fun onSuccess(data: WXTokenData)

        fun onFailure(errCode: Int, msg: String)
    }
}
