/*
 * Loads a single native express ad for a code id and hands the rendered view to an AdListener.
 * loadAd builds the slot and starts the request. ExpressAdLoadListener receives the result, takes
 * the first ad, attaches callbacks through bindCallbacks and then renders it. The listener hears
 * onAdReady only after a successful render that has a view, onAdFailed on a load error, an empty
 * result, a render failure or a null view, and onAdDismissed when the user picks a dislike reason.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.support.annotation.Keep
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import org.json.JSONArray
import org.json.JSONObject

class NativeAdLoader constructor(private val activity: Activity) {
    val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

    interface AdListener {
        fun onAdReady(view: View)
        fun onAdFailed()
        fun onAdDismissed()
    }

    data class AdKey(val codeId: String, val width: Float, val height: Float)

    fun loadAd(adKey: AdKey, userData: Map<String, String>, listener: AdListener) {
        /**
         * The accepted width is the key's width converted from px to dp, minus 10, so a width that
         * converts to 360 dp asks for 350 dp.
         */
        val adSlot = AdSlot.Builder()
            .setCodeId(adKey.codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setUserData(toUserDataJson(userData))
            .setExpressViewAcceptedSize(DisplayUtils.pxToDp(adKey.width) - 10, 0f)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        /**
         * Passing this loader lets the listener reach the private bindCallbacks.
         */
        adNative.loadNativeExpressAd(adSlot, ExpressAdLoadListener(this, listener))
    }

    /**
     * Renders the first loaded ad for the listener; what loadAd and the fragment's renderAd hand
     * to TTAdNative.loadNativeExpressAd.
     */
    class ExpressAdLoadListener(
        private val loader: NativeAdLoader,
        private val listener: AdListener
    ) : TTAdNative.NativeExpressAdListener {
        @Keep
        override fun onError(code: Int, message: String?) {
            listener.onAdFailed()
        }

        @Keep
        override fun onNativeExpressAdLoad(expressAds: List<TTNativeExpressAd>?) {
            if (expressAds.isNullOrEmpty()) {
                listener.onAdFailed()
                return
            }
            // Only one ad is requested, so the first is the whole result.
            val ad = expressAds.first()
            loader.bindCallbacks(ad, listener)
            // Callbacks are attached before render so that onRenderSuccess and onRenderFail reach
            // the listener.
            ad.render()
        }
    }

    private fun bindCallbacks(ad: TTNativeExpressAd, listener: AdListener) {
        // Only choosing a dislike reason dismisses the ad; showing or cancelling the dialog does
        // nothing.
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            @Keep
            override fun onShow() {
            }

            @Keep
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                listener.onAdDismissed()
            }

            @Keep
            override fun onCancel() {
            }
        })
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            @Keep
            override fun onAdClicked(view: View?, type: Int) {
            }

            @Keep
            override fun onAdShow(view: View?, type: Int) {
            }

            @Keep
            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                listener.onAdFailed()
            }

            @Keep
            override fun onRenderSuccess(adView: View?, width: Float, height: Float) {
                if (adView != null) {
                    listener.onAdReady(adView)
                } else {
                    listener.onAdFailed()
                }
            }
        })
    }

    companion object {
        /**
         * Turns each entry into a name/value object, sending null values as an empty string; {k=v}
         * gives [{"name":"k","value":"v"}], and a serialization error returns an empty string.
         */
        fun toUserDataJson(map: Map<String, Any>): String {
            return try {
                val ja = JSONArray()
                map.keys.forEach {
                    ja.put(JSONObject().apply {
                        put("name", it)
                        put("value", map[it] ?: "")
                    })
                }
                ja.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }

}
