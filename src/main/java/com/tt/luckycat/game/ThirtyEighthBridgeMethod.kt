/*
 * Reads no params and answers success right after showPopup returns, without checking whether any
 * popup appeared.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatShowRedPacket: asks for the red-packet popup (at most one request a minute). */
class ThirtyEighthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatShowRedPacket"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        PopupManager.getInstance().showPopup()
        success(callback)
    }
}
