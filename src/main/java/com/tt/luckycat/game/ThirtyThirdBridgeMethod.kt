/*
 * Bridge entry that lets the config manager fill a fresh map with its common parameters and
 * answers that map as filled; the page's params are not read.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** luckycatGetCommonParams: the common params the SDK adds to its requests. */
class ThirtyThirdBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetCommonParams"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val commonParams = HashMap<String, String>()
        LuckyCatToBConfigManager.getInstance().putCommonParams(commonParams, false)
        success(callback, commonParams)
    }
}
