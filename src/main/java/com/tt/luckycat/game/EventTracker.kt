/*
 * Builds and sends the SDK's page and WebView analytics events. Each public method fixes an event
 * name, made of one of the two prefixes plus a suffix, and funnels into send. send copies the
 * caller's common params through a JSON round trip, adds the method's fields and passes the result
 * to the host's app-log hook. Fields whose value is null are dropped, so a nullable input such as
 * pageInfo or a WebView simply leaves its fields out.
 */
package com.tt.luckycat.game

import android.webkit.WebView
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/**
 * The SDK's own app-log events. Each report… method names one event and adds its own fields to
 * the common params it is given; all of them go out through [send], i.e. the host's app-log
 * config (LuckyCatToBConfigManager.onAppLogEvent). The params object is copied, never changed.
 */
object EventTracker {
    /**
     * For example, reportLoadStart sends "ug_sdk_luckycat_page_load_start" and
     * reportWebViewCreateEnd sends "ug_sdk_luckycat_webview_create_end".
     */
    private const val PAGE = "ug_sdk_luckycat_page_"
    private const val WEBVIEW = "ug_sdk_luckycat_webview_"

    /**
     * event is used as the full name, with an empty params object and no fields.
     */
    @JvmStatic fun track(event: String) = send(event, null)

    @JvmStatic fun reportLoadError(params: JSONObject?) = send(PAGE + "load_error", params)
    @JvmStatic fun reportLoadStart(params: JSONObject?) = send(PAGE + "load_start", params)
    /**
     * A success is sent as is_success 1 and a failure as 0.
     */
    @JvmStatic fun reportLoadEnd(isSuccess: Boolean, errorCode: Int, duration: Long, params: JSONObject?) =
        send(PAGE + "load_end", params, "is_success" to (if (isSuccess) 1 else 0), "error_code" to errorCode, "duration" to duration)

    /** Adds the page's timing checkpoints (-1 = not reached) to the load duration. */
    @JvmStatic fun reportLoadDuration(isSuccess: Boolean, errorCode: Int, duration: Long, params: JSONObject?, pageInfo: PageInfo?) =
        send(PAGE + "load_duration", params, "is_success" to (if (isSuccess) 1 else 0), "error_code" to errorCode, "duration" to duration,
            "start_load_url_duration" to pageInfo?.startLoadUrlDuration, "load_template_duration" to pageInfo?.loadTemplateDuration,
            "resource_from_template_duration" to pageInfo?.resourceFromTemplateDuration, "resource_load_duration" to pageInfo?.resourceLoadDuration,
            "page_load_duration" to pageInfo?.pageLoadDuration, "resource_to_page_end_duration" to pageInfo?.resourceToPageEndDuration,
            "has_timing_error" to pageInfo?.let { if (it.hasTimingError) 1 else 0 })

    @JvmStatic fun reportLoadUrl(params: JSONObject?) = send(PAGE + "load_url", params)

    /** Resource time, and its distance from the WebView creation end and start. */
    @JvmStatic fun reportLoadResource(timestamp: Long, fromWebViewCreated: Long, fromWebViewStart: Long, params: JSONObject?) =
        sendLoadTimes(timestamp, fromWebViewStart, fromWebViewCreated, params)
    /** The same event as [reportLoadResource], with the two distances in the other order. */
    @JvmStatic fun reportLoadUrlTimes(timestamp: Long, fromWebViewStart: Long, fromWebViewCreated: Long, params: JSONObject?) =
        sendLoadTimes(timestamp, fromWebViewStart, fromWebViewCreated, params)

    @JvmStatic fun reportErrorPageShow(errorCode: Int, params: JSONObject?) = send(PAGE + "error_page_show", params, "error_code" to errorCode)
    @JvmStatic fun reportErrorPageClick(errorCode: Int, params: JSONObject?) = send(PAGE + "error_page_click", params, "error_code" to errorCode)
    @JvmStatic fun reportShowSuccess(duration: Long, params: JSONObject?) = send(PAGE + "show_success", params, "duration" to duration)
    /**
     * This sends the same show_success event as reportShowSuccess.
     */
    @JvmStatic fun reportPageShowSuccess(duration: Long, params: JSONObject?) = reportShowSuccess(duration, params)
    @JvmStatic fun reportHookNativeStart(params: JSONObject?) = send(PAGE + "hook_native_started", params)
    @JvmStatic fun reportHookNativeFinish(params: JSONObject?) = send(PAGE + "hook_native_finished", params)

    @JvmStatic fun reportWebViewCreateStart(timestamp: Long, duration: Long, fromStart: Long, params: JSONObject?) =
        send(WEBVIEW + "create_start", params, "timestamp" to timestamp, "duration" to duration, "from_start" to fromStart)
    @JvmStatic fun reportWebViewCreateEnd(timestamp: Long, duration: Long, fromStart: Long, params: JSONObject?) =
        send(WEBVIEW + "create_end", params, "timestamp" to timestamp, "duration" to duration, "from_start" to fromStart)
    @JvmStatic fun reportWebViewCreateTime(webView: WebView?, duration: Long, params: JSONObject?) =
        send(WEBVIEW + "create_time", params, "duration" to duration, "webview" to webView?.javaClass?.simpleName)

    @JvmStatic fun reportReceivedError(webView: WebView?, errorCode: Int, errorMsg: String?, params: JSONObject?) =
        send(WEBVIEW + "on_received_error", params, "error_code" to errorCode, "error_msg" to errorMsg, "webview_url" to urlOf(webView))
    /**
     * The HTTP status code is sent under error_code, the same key that received errors use.
     */
    @JvmStatic fun reportHttpError(webView: WebView?, statusCode: Int, params: JSONObject?) =
        send(WEBVIEW + "on_http_error", params, "error_code" to statusCode, "webview_url" to urlOf(webView))
    @JvmStatic fun reportReceivedLowError(webView: WebView?, errorCode: Int, errorMsg: String?, params: JSONObject?) =
        send(WEBVIEW + "on_received_low_error", params, "error_code" to errorCode, "error_msg" to errorMsg, "webview_url" to urlOf(webView))
    /**
     * The SSL primary error is also sent under error_code.
     */
    @JvmStatic fun reportSslError(webView: WebView?, primaryError: Int, params: JSONObject?) =
        send(WEBVIEW + "on_ssl_error", params, "error_code" to primaryError, "webview_url" to urlOf(webView))

    @JvmStatic fun reportLoadingShow(params: JSONObject?) = send(PAGE + "loading_show", params)
    /**
     * loading_dismiss and loading_duration below carry the same two fields and differ only in
     * event name.
     */
    @JvmStatic fun reportLoadingDismiss(duration: Long, reason: String?, params: JSONObject?) =
        send(PAGE + "loading_dismiss", params, "duration" to duration, "dismiss_reason" to reason)
    @JvmStatic fun reportLoadingDuration(duration: Long, reason: String?, params: JSONObject?) =
        send(PAGE + "loading_duration", params, "duration" to duration, "dismiss_reason" to reason)

    /** [event] is the full event name the caller chose. */
    @JvmStatic fun reportInsertWindow(event: String, params: JSONObject?) = send(event, params)

    /** A page's own event: [event] is its name, [key]/[value] one field it carries. */
    @JvmStatic fun reportEvent(event: String?, key: String?, value: String?, params: JSONObject?) {
        // A null or empty event name is dropped without sending.
        if (event.isNullOrEmpty()) return
        // A null key becomes "", which send skips. A null value is skipped too. Either way the
        // event still goes out with the params alone.
        send(event, params, (key ?: "") to value)
    }

    @JvmStatic fun reportResourceLoad(url: String?, path: String?, host: String?, statusCode: Int, duration: Int, params: JSONObject?) =
        send(PAGE + "resource_load", params, "resource_url" to url, "resource_path" to path, "resource_host" to host,
            "status_code" to statusCode, "duration" to duration)
    @JvmStatic fun reportResourceError(url: String?, path: String?, host: String?, errorCode: Int, duration: Int, params: JSONObject?) =
        send(PAGE + "resource_error", params, "resource_url" to url, "resource_path" to path, "resource_host" to host,
            "error_code" to errorCode, "duration" to duration)

    @JvmStatic fun reportVisibilityChange(url: String?, path: String?, host: String?, lastState: Int, state: Int, params: JSONObject?) =
        send(PAGE + "visibility_change", params, "page_url" to url, "page_path" to path, "page_host" to host,
            "last_visible_state" to lastState, "visible_state" to state)

    private fun sendLoadTimes(timestamp: Long, fromWebViewStart: Long, fromWebViewCreated: Long, params: JSONObject?) =
        send(PAGE + "load_resource", params, "timestamp" to timestamp, "from_webview_start" to fromWebViewStart,
            "from_webview_created" to fromWebViewCreated)

    /**
     * Any throwable from reading the URL leaves the field out instead of failing the report.
     */
    private fun urlOf(webView: WebView?): String? = try { webView?.url } catch (t: Throwable) { null }

    /** Copies [params], adds the non-null [fields] (empty keys skipped) and hands the event to the host. */
    private fun send(event: String, params: JSONObject?, vararg fields: Pair<String, Any?>) {
        // Serializing and reparsing builds new objects all the way down, so nothing the caller
        // holds is shared or changed.
        val json = if (params == null) JSONObject() else JSONObject(params.toString())
        for ((key, value) in fields) {
            // A field named like a key already in params replaces that key's value in the copy.
            if (key.isNotEmpty() && value != null) json.put(key, value)
        }
        // The event is handed to the host on the calling thread.
        LuckyCatToBConfigManager.getInstance().onAppLogEvent(event, json)
    }
}
