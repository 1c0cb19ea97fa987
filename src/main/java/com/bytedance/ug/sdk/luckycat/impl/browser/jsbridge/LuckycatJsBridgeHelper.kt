/*
 * Wires a web page to native code: it registers a fixed list of bridge method classes, plus any
 * the app config supplies, together with a set of event names for a WebView, and it keeps the page
 * informed of foreground/background changes. The host must call onWebViewCreated once the WebView
 * exists and must forward onPause/onResume. onResume also settles a login that a bridge call left
 * pending in mPendingLoginMethod/mPendingLoginBridgeContext. Both visibility calls share
 * mPageActive, so a pause is only announced after a resume.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge

import android.app.Activity
import android.support.annotation.Keep
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.tt.luckycat.game.TaskDataLoader
import com.tt.luckycat.game.FirstBridgeMethod
import com.tt.luckycat.game.SecondBridgeMethod
import com.tt.luckycat.game.TenthBridgeMethod
import com.tt.luckycat.game.TwelfthBridgeMethod
import com.tt.luckycat.game.ThirteenthBridgeMethod
import com.tt.luckycat.game.FourteenthBridgeMethod
import com.tt.luckycat.game.FifteenthBridgeMethod
import com.tt.luckycat.game.SixteenthBridgeMethod
import com.tt.luckycat.game.SeventeenthBridgeMethod
import com.tt.luckycat.game.EighteenthBridgeMethod
import com.tt.luckycat.game.NineteenthBridgeMethod
import com.tt.luckycat.game.TwentiethBridgeMethod
import com.tt.luckycat.game.TwentyFirstBridgeMethod
import com.tt.luckycat.game.TwentySecondBridgeMethod
import com.tt.luckycat.game.TwentyFifthBridgeMethod
import com.tt.luckycat.game.TwentySixthBridgeMethod
import com.tt.luckycat.game.TwentySeventhBridgeMethod
import com.tt.luckycat.game.TwentyEighthBridgeMethod
import com.tt.luckycat.game.TwentyNinthBridgeMethod
import com.tt.luckycat.game.ThirtiethBridgeMethod
import com.tt.luckycat.game.ThirtyFirstBridgeMethod
import com.tt.luckycat.game.ThirtySecondBridgeMethod
import com.tt.luckycat.game.ThirtyThirdBridgeMethod
import com.tt.luckycat.game.ThirtyFourthBridgeMethod
import com.tt.luckycat.game.ThirtyFifthBridgeMethod
import com.tt.luckycat.game.ThirtySixthBridgeMethod
import com.tt.luckycat.game.ThirtySeventhBridgeMethod
import com.tt.luckycat.game.ThirtyEighthBridgeMethod
import com.tt.luckycat.game.ThirtyNinthBridgeMethod
import com.tt.luckycat.game.FortiethBridgeMethod
import com.tt.luckycat.game.FortyFirstBridgeMethod
import com.tt.luckycat.game.FortySecondBridgeMethod
import com.tt.luckycat.game.FortyThirdBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.Logger
import org.json.JSONException
import org.json.JSONObject
import unnamed.ThirdBridgeMethod
import unnamed.FourthBridgeMethod
import unnamed.FifthBridgeMethod
import unnamed.SixthBridgeMethod
import unnamed.SeventhBridgeMethod
import unnamed.EighthBridgeMethod
import unnamed.NinthBridgeMethod
import unnamed.EleventhBridgeMethod
import unnamed.TwentyThirdBridgeMethod
import unnamed.TwentyFourthBridgeMethod
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * @Description: js bridge相关配置
 */
@Keep
class LuckycatJsBridgeHelper
constructor(
    val activity: Activity,
    val webview: WebView,
    val viewListener: IViewListener
) {

    // Set only by the secondary constructor; when null, onWebViewCreated creates a new
    // XContextProviderFactory on each call.
    private var xFactory: XContextProviderFactory? = null

    // Starts false, so an onPause that comes before the first onResume sends no event.
    private var mPageActive: Boolean = false//在前台为true，在后台为false
    // Public so that a bridge method can park its login request here together with the callback
    // below; checkPendingLogin answers and clears both on the next onResume.
    var mPendingLoginMethod: XCoreBridgeMethod? = null
    var mPendingLoginBridgeContext: XBridgeMethod.Callback? = null

    constructor(
        activity: Activity, webview: WebView, viewListener: IViewListener,
        xFactory: XContextProviderFactory
    ) : this(activity, webview, viewListener) {
        this.xFactory = xFactory
    }

    // Builds the method and event sets and hands them to TaskDataLoader.register, along with a
    // context factory that holds viewListener and this helper keyed by their classes.
    fun onWebViewCreated() {
        // A set of classes, so an app-supplied method that is already in the built-in list is
        // registered once.
        val methodSet = HashSet<Class<*>>()
        methodSet.add(FirstBridgeMethod::class.java)
        methodSet.add(SecondBridgeMethod::class.java)
        methodSet.add(ThirdBridgeMethod::class.java)
        methodSet.add(FourthBridgeMethod::class.java)
        methodSet.add(FifthBridgeMethod::class.java)
        methodSet.add(SixthBridgeMethod::class.java)
        methodSet.add(SeventhBridgeMethod::class.java)
        methodSet.add(EighthBridgeMethod::class.java)
        methodSet.add(NinthBridgeMethod::class.java)
        methodSet.add(TenthBridgeMethod::class.java)
        methodSet.add(EleventhBridgeMethod::class.java)
        methodSet.add(TwelfthBridgeMethod::class.java)
        methodSet.add(ThirteenthBridgeMethod::class.java)
        methodSet.add(FourteenthBridgeMethod::class.java)
        methodSet.add(FifteenthBridgeMethod::class.java)
        methodSet.add(SixteenthBridgeMethod::class.java)
        methodSet.add(SeventeenthBridgeMethod::class.java)
        methodSet.add(EighteenthBridgeMethod::class.java)
        methodSet.add(NineteenthBridgeMethod::class.java)
        methodSet.add(TwentiethBridgeMethod::class.java)
        methodSet.add(TwentyFirstBridgeMethod::class.java)
        methodSet.add(TwentySecondBridgeMethod::class.java)
        methodSet.add(TwentyThirdBridgeMethod::class.java)
        methodSet.add(TwentyFourthBridgeMethod::class.java)
        methodSet.add(TwentyFifthBridgeMethod::class.java)
        methodSet.add(TwentySixthBridgeMethod::class.java)
        methodSet.add(TwentySeventhBridgeMethod::class.java)
        methodSet.add(TwentyEighthBridgeMethod::class.java)
        methodSet.add(TwentyNinthBridgeMethod::class.java)
        methodSet.add(ThirtiethBridgeMethod::class.java)
        methodSet.add(ThirtyFirstBridgeMethod::class.java)
        methodSet.add(ThirtySecondBridgeMethod::class.java)
        methodSet.add(ThirtyThirdBridgeMethod::class.java)
        methodSet.add(ThirtyFourthBridgeMethod::class.java)
        methodSet.add(ThirtyFifthBridgeMethod::class.java)
        methodSet.add(ThirtySixthBridgeMethod::class.java)
        methodSet.add(ThirtySeventhBridgeMethod::class.java)
        methodSet.add(ThirtyEighthBridgeMethod::class.java)
        methodSet.add(ThirtyNinthBridgeMethod::class.java)
        methodSet.add(FortiethBridgeMethod::class.java)
        methodSet.add(FortyFirstBridgeMethod::class.java)
        methodSet.add(FortySecondBridgeMethod::class.java)
        methodSet.add(FortyThirdBridgeMethod::class.java)

        // May be null, and then only the built-in methods are registered.
        val appMethods =
            LuckyCatToBConfigManager.getInstance()
                .provideJsBridgeMethod()
        appMethods?.let {
            for (method in it) {
                methodSet.add(method)
            }
        }

        // Event names registered with the bridge; luckycatVisible and luckycatInvisible are the
        // two that sendPageVisibilityEvent emits.
        val eventSet = HashSet<String>()
        eventSet.add("luckycatCurrentStepChange")
        eventSet.add("luckycatSubscribeGeckoUpdate")
        eventSet.add("luckycatVisible")
        eventSet.add("luckycatInvisible")
        eventSet.add("rewardAdVideoStatusChange")
        eventSet.add("luckycatCloseWebviewListener")

        TaskDataLoader
            .register(activity, webview,
                methodSet, eventSet,
                (this.xFactory ?: XContextProviderFactory())
                    .also {
                        it.registerWeakHolder(
                            IViewListener::class.java,
                            viewListener
                        )
                        it.registerWeakHolder(LuckycatJsBridgeHelper::class.java, this)
                    })
    }

    // Guarded by mPageActive, so repeated pauses send luckycatInvisible only once until the next
    // resume.
    fun onPause() {
        if (mPageActive) {
            mPageActive = false
            sendPageVisibilityEvent(false, null)
            Logger.d("js-bridge", "page inVisible")
        }
    }

    // Not guarded: every resume sends luckycatVisible and then resolves any pending login.
    fun onResume() {
        mPageActive = true
        sendPageVisibilityEvent(true, null)
        Logger.d("js-bridge", "page visible")
        checkPendingLogin()
    }

    // If the user is now logged in, the pending call gets onSuccess with an empty map and
    // "success" and its callback is cleared. Any callback still set then gets onFailure with code
    // 0 and "cancel". For example, a call parked before login that resumes logged out ends in
    // "cancel", and one that resumes logged in ends in "success", never both.
    private fun checkPendingLogin() {
        val result = LinkedHashMap<String, Any>()
        try {
            if (LuckyCatToBConfigManager.getInstance().isLogin()) {
                //登录成功
                mPendingLoginBridgeContext?.let {
                    mPendingLoginMethod?.onSuccess(
                        it,
                        LinkedHashMap<String, Any>(), "success"
                    )
                    // Answered: the cancel below is for a login still pending.
                    mPendingLoginBridgeContext = null
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Reached with a non-null callback only when the user is not logged in or the success
        // branch threw.
        mPendingLoginBridgeContext?.let {
            mPendingLoginMethod?.onFailure(
                it, 0,
                "cancel", result
            )
        }
        // Both fields are cleared unconditionally, so each pending request is answered at most
        // once.
        mPendingLoginBridgeContext = null
        mPendingLoginMethod = null
    }

    private fun sendPageVisibilityEvent(visible: Boolean, extra: Map<String, Any>?) {
        // Payload is {"code":1,"data":{},"message":"success"}; any exception while building or
        // sending it is swallowed, so visibility changes never throw into the lifecycle calls.
        try {
            val data = JSONObject()
            data.put("code", 1)
            data.put("data", JSONObject())
            data.put("message", "success")
            extra?.let {
                for (key in it.keys) {
                    data.put(key, data.get(key))
                }
            }
            val eventType = if (visible) "luckycatVisible" else "luckycatInvisible"
            JsBridge.sendEvent(eventType, data, webview)
        } catch (ignored: Exception) {
        }
    }
}
