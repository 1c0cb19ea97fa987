/*
 * Implements AdLoader on top of the TTAdSdk ad library, with one TTAdNative serving both
 * full-screen video ads and banner express ads. Each loadAd overload skips an empty rit. Otherwise
 * it builds an AdSlot with the rit as code id and user data from buildExtraParams keyed by the
 * configured app id, then requests the ad asynchronously. The full-screen path shows the ad as
 * soon as it loads and passes show and close on to ScreenAdCallback. The banner path takes the
 * first returned ad, attaches interaction and dislike listeners, renders it and gives the rendered
 * view to IBannerAdCallback. An SDK load error reaches the caller's onError or onFail, with a null
 * message turned into an empty string.
 */
package com.bytedance.ug.sdk.luckycat.impl.ad

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.tt.luckycat.game.AdLoader
import com.tt.luckycat.game.AdSizeHelper
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.Logger
import com.tt.luckycat.game.ScreenAdCallback

class OpenAdLoader : AdLoader {

    /**
     * This is created once per loader and reused by both overloads.
     */
    private val adNative: TTAdNative

    init {
        // It is built from the application context held by LuckyCatToBConfigManager, not from the
        // Activity passed to loadAd, so one instance can serve calls from any activity.
        adNative = TTAdSdk.getAdManager().createAdNative(LuckyCatToBConfigManager.getInstance().getAppContext())
    }

    /**
     * This overload is for full-screen video ads.
     */
    override fun loadAd(
        context: Activity,
        rit: String,
        userData: Map<String, String>,
        callback: ScreenAdCallback
    ) {
        Logger.d(TAG, "loadInteractionAd start$rit")
        // Only a non-empty rit goes on to load. An empty one is logged, and the method returns
        // without calling the callback.
        if (TextUtils.isEmpty(rit)
        ) {
            Logger.e(TAG, "loadInteractionAd pre check error")
            return
        }


        // The app id is converted with toLong and passed as the external user id. The caller's
        // userData map is serialized into the slot's user data.
        val adSlot =
            AdSlot.Builder().setCodeId(rit)
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setUserData(buildExtraParams(LuckyCatToBConfigManager.getInstance().getAppId().toLong(), userData)).build()

        adNative.loadFullScreenVideoAd(
            adSlot,
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    callback.onError(code, message ?: "")
                    Logger.e(TAG, "loadScreenAd load onError$code $message")
                }

                // The interaction listener is attached before showFullScreenVideoAd, so the
                // onAdShow and onAdClose that the show triggers reach the callback.
                override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                    Logger.d(TAG, "loadScreenAd onFullScreenVideoAdLoad")
                    ttFullScreenVideoAd?.setFullScreenVideoAdInteractionListener(object :
                        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                            callback.onAdShow()
                        }

                        override fun onAdVideoBarClick() {
                            //广告点击回调
                        }

                        override fun onAdClose() {
                            callback.onAdClose()
                        }

                        override fun onVideoComplete() {
                            //广告视频播放完成回调
                        }

                        override fun onSkippedVideo() {
                            //广告视频跳过回调
                        }
                    })

                    // The ad is shown right after it loads rather than after a cache callback. A
                    // null ad skips both safe calls and is reported through onLoadFailed on the
                    // next line.
                    ttFullScreenVideoAd?.showFullScreenVideoAd(context)
                    if (ttFullScreenVideoAd == null) callback.onLoadFailed()
                }

                // The cache callbacks take no part in showing the ad; this one only logs.
                override fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                    Logger.d(TAG, "loadScreenAd onFullScreenVideoCached")
                }

                override fun onFullScreenVideoCached() {
                }
            })
    }

    /**
     * This overload is for banner express ads. It uses the same empty-rit check and the same
     * user-data building as the full-screen overload.
     */
    override fun loadAd(
        context: Activity,
        rit: String,
        userData: Map<String, String>,
        callback: IBannerAdCallback
    ) {
        Logger.d(TAG, "loadBannerAd start$rit")
        if (TextUtils.isEmpty(rit)) {
            Logger.e(TAG, "loadBannerAd pre check error")
            return
        }
        // The height is fixed at 15% of the computed width, so a width of 360 gives a height of
        // 54.
        val expectWidth = AdSizeHelper.expressWidth(context, AdSizeHelper.screenWidthDp(context))
        val expectHeight = 0.15f * expectWidth
        // One ad is requested at the expected size. Only the first ad in the returned list is
        // used.
        val adSlot = AdSlot.Builder()
            .setCodeId(rit)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(expectWidth, expectHeight)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setUserData(buildExtraParams(LuckyCatToBConfigManager.getInstance().getAppId().toLong(), userData))
            .build()

        adNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.e(TAG, "loadBannerExpressAd onError$code $message")
                callback.onFail(code, message ?: "")
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                Logger.d(TAG, "loadBannerExpressAd onNativeExpressAdLoad")
                // A null or empty list ends the load with no callback to the caller.
                ads?.let {
                    if (it.isNotEmpty()) {
                        val ad = it[0]
                        // The carousel interval is given in milliseconds, here 30000.
                        ad.setSlideIntervalTime(30 * 1000)
                        ad.setExpressInteractionListener(object :
                            TTNativeExpressAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                                //广告点击回调
                            }

                            override fun onAdShow(view: View?, type: Int) {
                                //广告展示回调
                            }

                            override fun onRenderFail(
                                view: View?,
                                msg: String,
                                code: Int
                            ) {
                                //渲染失败回调
                            }

                            // Only a non-null rendered view is passed on through onRenderSuccess.
                            // A render failure produces no callback.
                            override fun onRenderSuccess(
                                view: View?,
                                width: Float,
                                height: Float
                            ) {
                                //渲染成功回调
                                view?.let {
                                    Logger.d(TAG, "loadBannerExpressAd onRenderSuccess")
                                    callback.onRenderSuccess(it)
                                }
                            }

                            override fun onAdDismiss() {
                                //关闭按钮点击回调
                            }
                        })
                        // The dislike callback is bound to the activity before render is called on
                        // the same ad.
                        bindDislike(it[0], context, callback)
                        //render
                        it[0].render()

                    }
                }
            }

        })
    }

    private fun bindDislike(
        ad: TTNativeExpressAd,
        activity: Activity,
        callback: IBannerAdCallback
    ) {
        // The dislike UI is tied to the given activity, and its events go through DislikeCallback
        // wrapping the banner callback.
        ad.setDislikeCallback(activity, DislikeCallback(callback))
    }

    companion object {
        /**
         * This tag is shared by the log lines of both loadAd overloads.
         */
        const val TAG = "OpenRedRewardAd"
    }

    override fun buildExtraParams(externalUserId: Long, extra: Map<String, String>): String {
        // This delegates to AdLoader's own buildExtraParams, so both ad types format user
        // data the same way.
        return super
            .buildExtraParams(externalUserId, extra)
    }
}
