/*
 * Keeps the WeChat tokens and their absolute expiry in SharePrefHelper under four fixed keys. The
 * getters read the stored value on every access. save turns the relative expires_in into an expiry
 * time, and clear resets all four values.
 */
package com.tt.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData

/**
 * The WeChat tokens got by the last authorization or refresh, kept for the next withdraw. An
 * empty stored value reads as null.
 */
class UserInfoStore private constructor(private val prefs: SharePrefHelper) {

    val accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, "").ifEmpty { null }

    val openId: String?
        get() = prefs.getString(KEY_OPEN_ID, "").ifEmpty { null }

    val refreshToken: String?
        get() = prefs.getString(KEY_REFRESH_TOKEN, "").ifEmpty { null }

    /**
     * When the access token stops being valid, in ms; 0 when unknown.
     */
    val expiresAt: Long
        get() = prefs.getLong(KEY_EXPIRES_AT, 0L)

    /**
     * Stores the tokens of [data]. A missing or non-positive expires_in stores 0, so the token
     * counts as expired and the next withdraw refreshes it.
     */
    fun save(data: WXTokenData) {
        prefs.putString(KEY_ACCESS_TOKEN, data.accessToken)
        prefs.putString(KEY_OPEN_ID, data.openId)
        prefs.putString(KEY_REFRESH_TOKEN, data.refreshToken)
        val expiresIn = data.expiresIn ?: 0
        // expiresIn * 1000L is computed as a Long, so large values don't overflow Int; expires_in
        // 7200 saved at 1,000,000 ms gives 8,200,000.
        prefs.putLong(KEY_EXPIRES_AT, if (expiresIn > 0) System.currentTimeMillis() + expiresIn * 1000L else 0L)
    }

    /** Forgets the tokens, so the next withdraw authorizes anew. */
    fun clear() {
        // Writes empty strings rather than removing keys, so the getters' empty-to-null rule makes
        // them read as null.
        prefs.putString(KEY_ACCESS_TOKEN, "")
        prefs.putString(KEY_OPEN_ID, "")
        prefs.putString(KEY_REFRESH_TOKEN, "")
        prefs.putLong(KEY_EXPIRES_AT, 0L)
    }

    companion object {
        private const val KEY_ACCESS_TOKEN = "key_wx_access_token"
        private const val KEY_OPEN_ID = "key_wx_open_id"
        private const val KEY_REFRESH_TOKEN = "key_wx_refresh_token"
        private const val KEY_EXPIRES_AT = "key_wx_token_expires_at"

        @JvmStatic
        fun from(context: Context): UserInfoStore = UserInfoStore(SharePrefHelper.getInstance(context))
    }
}
