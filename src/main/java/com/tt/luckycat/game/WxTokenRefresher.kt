/*
 * Refreshes a WeChat OAuth token by running a blocking GET on whatever thread calls run, then
 * parses the JSON reply. Every outcome is posted to a handler on the main looper, so the callback
 * always runs on the main thread. An empty reply gives code 90001 and missing token fields give
 * ERROR_TOKEN_EMPTY. A parse or request exception goes through RefreshErrorTask, and success goes
 * through RefreshSuccessTask.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.WxAuthHelper.WxTokenCallback
import org.json.JSONObject

class WxTokenRefresher(
    private val appId: String,
    private val refreshToken: String,
    val callback: WxTokenCallback?
) : Runnable {
    companion object {
        private const val TAG = "RefreshWXTokenRequest"
    }

    /**
     * The handler is created with the main looper when the object is constructed, so run can be
     * executed on a background thread while results still reach the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        try {
            var scope: String? = null
            //发起token请求
            val tokenUrl =
                "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=${appId}&grant_type=refresh_token&refresh_token=$refreshToken"

            // executeGet returns its response directly, so this call blocks the thread running run
            // until the request completes.
            val response = LuckyCatToBConfigManager.getInstance().executeGet(tokenUrl, null)
            // An empty body is treated as failure code 90001 and ends the run before any JSON
            // parsing.
            if (TextUtils.isEmpty(response.content)) {
                Logger.d(TAG, "response.content is null")
                handler.post {
                    callback?.onFailure(90001, "response empty")
                }
                return
            }

            Logger.d(TAG, "response.content received")
            // JSONObject throws on malformed text, and that exception is caught by the outer catch
            // and reported as 90003.
            val accessTokenJson = JSONObject(response.content)
            val accessToken = accessTokenJson.optString("access_token")
            val rToken = accessTokenJson.optString("refresh_token")
            val openId = accessTokenJson.optString("openid")
            var expiresIn: Int? = null
            try {
                scope = accessTokenJson.optString("scope")
                // optInt returns 0 when expires_in is absent, so expiresIn reaches the success
                // task as 0 rather than null in that case.
                expiresIn = accessTokenJson.optInt("expires_in")
            } catch (ey: Exception) {

            }


            // optString returns an empty string for missing keys, so an absent access token,
            // refresh token or openid fails here with ERROR_TOKEN_EMPTY.
            if (accessToken.isEmpty() || rToken.isEmpty() || openId.isEmpty()) {
                Logger.d(
                    TAG,
                    "RefreshWXTokenRequest, data is null, accessToken empty = ${accessToken.isEmpty()}, refreshToken empty = ${rToken.isEmpty()}, openId = $openId"
                )
                handler.post {
                    callback?.onFailure(
                        WxAuth.ERROR_TOKEN_EMPTY,
                        "data is null or empty or parse failed."
                    )
                }
                return
            }
            Logger.d(
                TAG,
                "RefreshWXTokenRequest, return success, openId = $openId"
            )
            // The success task receives the refresh token from the reply (rToken), not the one
            // this object was constructed with.
            handler.post(
                RefreshSuccessTask(
                    accessToken,
                    expiresIn,
                    rToken,
                    openId,
                    scope,
                    this@WxTokenRefresher
                )
            )
        } catch (e: Exception) {
            // Any exception from the request or parsing is logged and posted as a
            // RefreshErrorTask, so the callback still hears about it on the main thread.
            Logger.d(TAG, "RefreshWXTokenRequest: error: ${e.message}")
            handler.post(RefreshErrorTask(e, this@WxTokenRefresher))
        }
    }
}
