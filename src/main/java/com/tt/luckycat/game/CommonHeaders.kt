/*
 * Builds a new header map on each call from the config manager's current state, so ids that the
 * host supplies later appear in later requests.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager

/**
 * Headers sent with every SDK request and page load: the SDK version, and the app and device ids
 * once the host knows them.
 */
object CommonHeaders {
    /**
     * Lets Java callers reach the object as CommonHeaders.instance.
     */
    @JvmField
    val instance: CommonHeaders = this

    @JvmStatic
    fun getHeaders(): Map<String, String> {
        val manager = LuckyCatToBConfigManager.getInstance()
        // A LinkedHashMap keeps the headers in the order they are put.
        val headers = LinkedHashMap<String, String>()
        headers["x-luckycat-sdk-version"] = SDK_VERSION_NAME
        headers["x-luckycat-aid"] = manager.appId.toString()
        val deviceId = manager.deviceId
        // The device id header is left out while the id is null or empty; the app id is always
        // sent, as its string form.
        if (!deviceId.isNullOrEmpty()) headers["x-luckycat-did"] = deviceId
        return headers
    }

    private const val SDK_VERSION_NAME = "3.0.0"
}
