/*
 * Keeps one map from method name to XBridgeMethod instance for each WebView, and routes every page
 * call through it. register builds those instances by reflection, stores them under the WebView,
 * and hooks JsBridge so that calls land in call. call looks up the method and runs handle,
 * answering the page itself when the name is unknown or handle throws. onWebViewDestroyed removes
 * the map, detaches the instances from their factory and unhooks JsBridge. The registry is read
 * and written only under this object's lock.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.webkit.WebView
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import org.json.JSONObject
import java.util.WeakHashMap

/**
 * The registry of live bridge methods: for each WebView, one instance of each registered class,
 * keyed by the name the page calls, and the page's calls run on them. Every answer of a call
 * reaches the page (a placed ad's later dislike answers its show again).
 */
object TaskDataLoader {

    private const val TAG = "TaskDataLoader"

    /**
     * A WeakHashMap holds its WebView keys weakly, so an entry can vanish once the WebView is
     * otherwise unreachable, even without onWebViewDestroyed. Nothing shown ever sets it back to
     * null.
     */
    private var registry: MutableMap<WebView, Map<String, XBridgeMethod>>? = null

    /** Prepares the registry; called from LuckyCatSdk.init, and by register if init has not run. */
    @JvmStatic
    @Synchronized
    fun load() {
        // The null check runs under @Synchronized, so concurrent first calls still create only one
        // map.
        if (registry == null) {
            registry = WeakHashMap()
        }
    }

    /**
     * Makes each class (an [XBridgeMethod] with a no-argument constructor) a method of [webView]
     * that sees the factory's holders plus [activity] and [webView]; [events] are the events the
     * page may receive. A class that cannot be made is logged and skipped.
     */
    @JvmStatic
    fun register(activity: Activity, webView: WebView, methodClasses: HashSet<Class<*>>,
                 events: HashSet<String>, factory: XContextProviderFactory) {
        // Calling load first guarantees the registry exists before the non-null assertion below.
        load()
        factory.registerWeakHolder(Activity::class.java, activity)
        factory.registerWeakHolder(WebView::class.java, webView)
        val methods = HashMap<String, XBridgeMethod>()
        for (clazz in methodClasses) {
            try {
                // A fresh instance is made for every WebView, so methods share no state between
                // pages.
                val method = clazz.getDeclaredConstructor().newInstance() as XBridgeMethod
                method.setProviderFactory(factory)
                // The map is keyed by each method's own name. If two classes report the same name,
                // the one iterated last from the unordered HashSet wins.
                methods[method.name] = method
            } catch (t: Throwable) {
                // Any failure, such as a missing no-argument constructor, a throwing constructor
                // or a class that is not an XBridgeMethod, skips just that class while the rest
                // still register.
                Logger.e(TAG, "cannot register bridge method " + clazz.name, t)
            }
        }
        // Registering the same WebView again replaces its earlier method map as a whole.
        synchronized(this) { registry!![webView] = methods }
        // JsBridge is hooked only after the map is stored, so the first call from the page already
        // finds its methods.
        JsBridge.register(webView, events, object : JsBridge.CallHandler {
            override fun onCall(name: String, params: JSONObject, reply: (JSONObject) -> Unit) {
                call(webView, name, params, reply)
            }
        })
    }

    @JvmStatic
    fun onWebViewDestroyed(webView: WebView?) {
        // A null WebView is ignored.
        if (webView == null) return
        // The entry is removed under the lock, so any call after this answers "no such method".
        // The remaining cleanup runs outside the lock.
        val methods = synchronized(this) { registry?.remove(webView) }
        // Clearing the provider factory detaches each removed instance from the activity and
        // WebView holders.
        methods?.values?.forEach { it.setProviderFactory(null) }
        // This runs even when no entry existed, for example when load never ran and registry is
        // still null.
        JsBridge.unregister(webView)
    }

    private fun call(webView: WebView, name: String, params: JSONObject, reply: (JSONObject) -> Unit) {
        // The callback turns the method's result map into a JSONObject for JsBridge's reply.
        val callback = object : XBridgeMethod.Callback {
            override fun invoke(data: Map<String, Any>) {
                reply(JSONObject(data))
            }
        }
        // Only the lookup is locked; handle runs outside the lock, so a slow method does not block
        // registration or other calls.
        val method = synchronized(this) { registry?.get(webView)?.get(name) }
        if (method == null) {
            // An unknown name, or a WebView that has no entry, answers code 0 with empty data and
            // the name in the message.
            callback.invoke(mapOf("code" to 0, "data" to emptyMap<String, Any>(), "message" to "no such method: $name"))
            return
        }
        Logger.d(TAG, "call $name")
        try {
            method.handle(params, callback)
        } catch (t: Throwable) {
            Logger.e(TAG, "bridge method $name failed", t)
            // A throwing handle answers code 0 with the exception's message, or its toString when
            // the message is null.
            callback.invoke(mapOf("code" to 0, "data" to emptyMap<String, Any>(), "message" to (t.message ?: t.toString())))
        }
    }
}
