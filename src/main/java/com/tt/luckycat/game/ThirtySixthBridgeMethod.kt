/*
 * Bridge entry that answers the host config's coin alias and default red-packet data. A null from
 * either getter becomes an empty string, so the page always gets both keys as strings.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** luckycatGetAppConfig: {coin_alias, default_red_packet_data} from the host's config. */
class ThirtySixthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetAppConfig"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val config = LuckyCatToBConfigManager.getInstance()
        success(callback, mapOf("coin_alias" to (config.getCoinAlias() ?: ""),
            "default_red_packet_data" to (config.getDefaultRedPacketData() ?: "")))
    }
}
