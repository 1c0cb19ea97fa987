/*
 * Starts full-screen or banner ad loads for a rit id through the loader registered for it. Both
 * entry points check their input, attach a fresh request id and the device id, then call the
 * matching loadAd overload.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bytedance.applog.AppLog
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import java.util.UUID

object ScreenAdLoader {
    private const val TAG = "ScreenAdLoader"

    fun loadScreenAd(context: Context, adRit: String, callback: ScreenAdCallback) {
        // On a non-Activity context or an empty rit the call returns after logging, and the
        // callback is never invoked.
        if (context !is Activity || TextUtils.isEmpty(adRit)) {
            Logger.e(TAG, "context == null or rit id empty")
            return
        }
        val loader = AdLoaderProvider.getLoader(adRit)
        val fissionExt = HashMap<String, String>()
        fissionExt["jf_req_id"] = UUID.randomUUID().toString()
        fissionExt["media_did"] = AppLog.getDid()
        // With no loader for the rit, nothing is loaded and the callback is not called.
        loader?.loadAd(context, adRit, fissionExt, callback)
    }

    fun loadBannerAd(context: Context, adRit: String, callback: IBannerAdCallback) {
        if (context !is Activity || TextUtils.isEmpty(adRit)) {
            Logger.e(TAG, "context == null or rit id empty")
            return
        }
        val loader = AdLoaderProvider.getLoader(adRit)
        val fissionExt = HashMap<String, String>()
        fissionExt["jf_req_id"] = UUID.randomUUID().toString()
        fissionExt["media_did"] = AppLog.getDid()
        loader?.loadAd(context, adRit, fissionExt, callback)
    }
}
