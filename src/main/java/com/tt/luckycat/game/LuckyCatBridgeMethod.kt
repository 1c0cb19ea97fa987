/*
 * Subclasses reach the page's objects through provideContext lookups made anew on each read, read
 * and check their params with the helpers, and answer with success or failure. The require helpers
 * answer the failure themselves and return null, so a handler returns at once on null and never
 * answers twice. JSON data is turned into a map before it goes out.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the page's bridge methods: the holders TaskDataLoader registered, readers of the page's
 * params, and the answers {"code":1,"data":{…},"message":"success"}, code 0 for a failure (a
 * failure from the SDK carries its own code as data.error_code).
 */
abstract class LuckyCatBridgeMethod : XCoreBridgeMethod() {

    /**
     * Each of these getters calls provideContext on every read, so it gives whatever is held at
     * that moment, possibly null.
     */
    protected val viewListener: IViewListener? get() = provideContext(IViewListener::class.java)
    protected val activity: Activity? get() = provideContext(Activity::class.java)
    protected val webView: WebView? get() = provideContext(WebView::class.java)
    protected val fragment: LuckyCatBrowserFragment? get() = provideContext(LuckyCatBrowserFragment::class.java)
    protected val jsBridgeHelper: LuckycatJsBridgeHelper? get() = provideContext(LuckycatJsBridgeHelper::class.java)

    /** The page's activity, else the app context. */
    protected val context: Context get() = activity ?: LuckyCatToBConfigManager.getInstance().appContext

    /**
     * The message is always "success"; data defaults to an empty map.
     */
    protected fun success(callback: XBridgeMethod.Callback, data: Map<String, Any> = emptyMap()) =
        onSuccess(callback, data, "success")

    protected fun success(callback: XBridgeMethod.Callback, data: JSONObject?) =
        success(callback, data?.let { json -> json.keys().asSequence().associateWith { json.get(it) } } ?: emptyMap())

    protected fun failure(callback: XBridgeMethod.Callback, msg: String, data: Map<String, Any> = emptyMap()) =
        onFailure(callback, 0, msg, data)

    protected fun failure(callback: XBridgeMethod.Callback, errorCode: Int, msg: String?) =
        failure(callback, msg ?: "", mapOf("error_code" to errorCode))

    /** The param as a string, "" when missing or null. */
    protected fun JSONObject.string(key: String): String = if (isNull(key)) "" else optString(key)

    /** The non-empty string param [key]; answers a failure and gives null when it is missing or empty. */
    protected fun requireString(params: JSONObject, key: String, callback: XBridgeMethod.Callback): String? {
        val value = params.string(key)
        // Missing, JSON null and "" all fail the same way, because string() turns the first two
        // into "".
        if (value.isEmpty()) {
            failure(callback, "$key is required")
            return null
        }
        return value
    }

    /** The int param [key]; answers a failure and gives null when it is missing or not a number. */
    protected fun requireInt(params: JSONObject, key: String, callback: XBridgeMethod.Callback): Int? =
        try {
            // getInt also takes a numeric string such as "5" and cuts a double such as 5.7 down to
            // 5; anything else throws and becomes the failure.
            params.getInt(key)
        } catch (e: JSONException) {
            failure(callback, "$key is required")
            null
        }

    /** [value], or a failure answered and null when the page's [what] is gone. */
    protected fun <T : Any> requireHolder(value: T?, what: String, callback: XBridgeMethod.Callback): T? {
        // The message names the holder, e.g. what "webview" gives "no webview"; a non-null value
        // is passed through unchanged and nothing is answered.
        if (value == null) failure(callback, "no $what")
        return value
    }
}
