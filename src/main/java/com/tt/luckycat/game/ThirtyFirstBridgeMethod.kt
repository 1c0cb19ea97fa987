/*
 * Requires service_name, builds a MonitorEvent from the params and hands it to the host's
 * onMonitorEvent, then answers success.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import org.json.JSONObject

/** luckycatMonitor: sends a monitor event (service_name, status, category) through the host. */
class ThirtyFirstBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatMonitor"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val serviceName = requireString(params, "service_name", callback) ?: return
        val category = params.optJSONObject("category") ?: JSONObject()
        val event = MonitorEvent()
        event.serviceName = serviceName
        // A missing status is read as 0.
        event.status = params.optInt("status")
        // The values are flattened with optString, so a nested object or a number is passed in its
        // string form. A missing category gives an empty map.
        event.category = category.keys().asSequence().associateWith { category.optString(it) }
        LuckyCatToBConfigManager.getInstance().onMonitorEvent(event)
        success(callback)
    }
}
