/*
 * Gets WeChat tokens in two ways and stores each one through StoringCallback before the caller
 * sees it. requestToken sends the refresh token to WxTokenRefresher on the worker pool, and
 * requestAuth parses the host's authorization JSON. hasAuthorization only reads UserInfoStore and
 * makes no request. A failure coded ERROR_TOKEN_EMPTY wipes the stored tokens; other failures
 * leave them in place.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.product.luckycat.callback.ILuckyCatToBAuthCallback
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData
import org.json.JSONObject

/**
 * WeChat tokens for the withdraw flow: the cached token (UserInfoStore), a refresh through
 * WxTokenRefresher, or a new authorization by the host. Every token got is stored for the next
 * time; callbacks arrive on the main thread.
 */
object WxAuth {

    private const val TAG = "WxAuth"

    /** The token answer lacked access token, refresh token or open id. */
    const val ERROR_TOKEN_EMPTY = 90031

    /**
     * Bound to the main looper; requestAuth posts every outcome through it, whatever thread the
     * host answers on.
     */
    private val handler = Handler(Looper.getMainLooper())

    interface WxAuthCallback : WxAuthHelper.WxTokenCallback

    /**
     * True while the stored access token has not expired.
     */
    @JvmStatic
    fun hasAuthorization(): Boolean {
        val store = UserInfoStore.from(LuckyCatToBConfigManager.getInstance().appContext)
        // Needs a non-empty token and an expiry strictly in the future, so a stored expiry of 0
        // from save or clear always reads as not authorized.
        return !store.accessToken.isNullOrEmpty() && store.expiresAt > System.currentTimeMillis()
    }

    /**
     * Trades [refreshToken] for a new access token (WxTokenRefresher, on a worker thread).
     */
    @JvmStatic
    fun requestToken(refreshToken: String, callback: WxAuthCallback) {
        // A null app id is sent as an empty string.
        val appId = WXAuth.getInstance(LuckyCatToBConfigManager.getInstance().appContext).appId.orEmpty()
        ThreadUtils.execute(WxTokenRefresher(appId, refreshToken, StoringCallback(callback)))
    }

    /**
     * Asks the host to authorize with WeChat. The host answers the token JSON: access_token,
     * open_id (or openid), refresh_token, expires_in, scope.
     */
    @JvmStatic
    fun requestAuth(callback: WxAuthCallback) {
        val storing = StoringCallback(callback)
        LuckyCatToBConfigManager.getInstance().authWechat(object : ILuckyCatToBAuthCallback {
            override fun onSuccess(result: JSONObject?) {
                // A null result is parsed as an empty object, so it fails with ERROR_TOKEN_EMPTY
                // and clears the stored tokens.
                val json = result ?: JSONObject()
                val accessToken = json.optString("access_token")
                val refreshToken = json.optString("refresh_token")
                // open_id wins; openid is read only when open_id is missing or empty.
                val openId = json.optString("open_id").ifEmpty { json.optString("openid") }
                handler.post {
                    // Access token, refresh token and open id must all be non-empty, while scope
                    // and expires_in may be missing.
                    if (accessToken.isEmpty() || refreshToken.isEmpty() || openId.isEmpty()) {
                        Logger.d(TAG, "auth result lacks a token")
                        storing.onFailure(ERROR_TOKEN_EMPTY, "data is null or empty or parse failed.")
                    } else {
                        // A missing expires_in reads as 0 through optInt, and save stores that as
                        // an already expired token.
                        storing.onSuccess(
                            WXTokenData(
                                0, "", accessToken, json.optInt("expires_in"), refreshToken,
                                openId, json.optString("scope")
                            )
                        )
                    }
                }
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                // A null message is passed on as an empty string.
                handler.post { storing.onFailure(errorCode, errorMsg ?: "") }
            }
        })
    }

    /**
     * Stores a token got before passing it on. An answer without tokens (e.g. an expired refresh
     * token) clears the stored ones, so the next withdraw authorizes anew.
     */
    private class StoringCallback(private val callback: WxAuthCallback) : WxAuthHelper.WxTokenCallback {
        override fun onSuccess(data: WXTokenData) {
            UserInfoStore.from(LuckyCatToBConfigManager.getInstance().appContext).save(data)
            callback.onSuccess(data)
        }

        override fun onFailure(errCode: Int, msg: String) {
            // Only this code clears the tokens; other errors, such as a failed request, keep them
            // for a later try.
            if (errCode == ERROR_TOKEN_EMPTY) {
                UserInfoStore.from(LuckyCatToBConfigManager.getInstance().appContext).clear()
            }
            callback.onFailure(errCode, msg)
        }
    }
}
