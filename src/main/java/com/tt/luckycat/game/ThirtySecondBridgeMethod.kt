/*
 * Requires event and a page reporter from the hosting fragment, then answers success once the
 * event is reported. The key and value are read with params.string and passed along with the
 * WebView, which may be null.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatPageEvent: reports the page's event (with key and value) and the page's common params. */
class ThirtySecondBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatPageEvent"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val event = requireString(params, "event", callback) ?: return
        // A missing fragment or a missing reporter both end the call through requireHolder.
        val reporter = requireHolder(fragment?.getReporter(), "page reporter", callback) ?: return
        reporter.reportEvent(webView, event, params.string("key"), params.string("value"))
        success(callback)
    }
}
