/*
 * Answers at once from the config manager's identifiers and reads no params.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** luckycatGetDeviceInfo: {device_id, install_id, app_id, oaid, android_id}. */
class ThirtyFourthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetDeviceInfo"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val config = LuckyCatToBConfigManager.getInstance()
        // A null identifier becomes an empty string, so every key is always present; app_id is
        // passed exactly as returned.
        success(callback, mapOf("device_id" to (config.getDeviceId() ?: ""), "install_id" to (config.getInstallId() ?: ""),
            "app_id" to config.getAppId(), "oaid" to (config.getOaid() ?: ""), "android_id" to (config.getAndroidId() ?: "")))
    }
}
