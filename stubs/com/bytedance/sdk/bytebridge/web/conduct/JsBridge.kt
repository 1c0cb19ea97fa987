// Stand-in for the outside JS-bridge library com.bytedance.sdk.bytebridge (its WebView transport):
// a small working replacement with only the members this project calls.
package com.bytedance.sdk.bytebridge.web.conduct

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.WeakHashMap

/**
 * The page talks to the app through the JavascriptInterface object [INTERFACE_NAME]:
 * `LuckyCatBridge.call(name, paramsJson, callbackId)` runs the call on the main thread and answers
 * with `window.luckycatBridgeCallback(callbackId, answer)`; [sendEvent] calls
 * `window.luckycatBridgeEvent(event, params)` for the events registered for that WebView.
 */
object JsBridge {

    const val INTERFACE_NAME = "LuckyCatBridge"
    private const val TAG = "JsBridge"

    /** Runs one page call; [reply] takes its JSON answer, from any thread. */
    interface CallHandler {
        fun onCall(name: String, params: JSONObject, reply: (JSONObject) -> Unit)
    }

    private val events = Collections.synchronizedMap(WeakHashMap<WebView, Set<String>>())
    private val mainHandler = Handler(Looper.getMainLooper())

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    @JvmStatic
    fun register(webView: WebView, eventNames: Set<String>, handler: CallHandler) {
        events[webView] = HashSet(eventNames)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PageInterface(webView, handler), INTERFACE_NAME)
    }

    @JvmStatic
    fun unregister(webView: WebView) {
        events.remove(webView)
        webView.removeJavascriptInterface(INTERFACE_NAME)
    }

    @JvmStatic
    fun sendEvent(event: String, params: JSONObject, webView: WebView) {
        if (events[webView]?.contains(event) != true) {
            Log.w(TAG, "event not registered for this WebView: $event")
            return
        }
        evaluate(webView, "window.luckycatBridgeEvent && window.luckycatBridgeEvent(${JSONObject.quote(event)}, $params)")
    }

    private fun evaluate(webView: WebView, script: String) {
        runOnMain { webView.evaluateJavascript(script, null) }
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** The object the page sees as [INTERFACE_NAME]. Malformed params count as empty ones. */
    class PageInterface internal constructor(private val webView: WebView, private val handler: CallHandler) {

        @JavascriptInterface
        fun call(name: String, params: String?, callbackId: String) {
            val json = try {
                if (params.isNullOrEmpty()) JSONObject() else JSONObject(params)
            } catch (e: JSONException) {
                JSONObject()
            }
            runOnMain {
                handler.onCall(name, json) { answer ->
                    evaluate(webView, "window.luckycatBridgeCallback && " +
                            "window.luckycatBridgeCallback(${JSONObject.quote(callbackId)}, $answer)")
                }
            }
        }
    }
}
