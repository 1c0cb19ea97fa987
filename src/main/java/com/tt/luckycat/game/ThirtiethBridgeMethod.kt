/*
 * Requires event, and answers success as soon as onAppLogEvent returns; no result from the host is
 * checked.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** luckycatAppLog: sends the app-log event with its params through the host. */
class ThirtiethBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatAppLog"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val event = requireString(params, "event", callback) ?: return
        // A missing or non-object params field is sent as an empty object, so the host never gets
        // null.
        LuckyCatToBConfigManager.getInstance().onAppLogEvent(event, params.optJSONObject("params") ?: JSONObject())
        success(callback)
    }
}
