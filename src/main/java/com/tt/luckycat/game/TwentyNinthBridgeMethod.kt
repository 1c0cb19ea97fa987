/*
 * Bridge entry that passes the page's data object to the host's red-dot update and answers
 * success. A missing data key, or one that holds no JSON object, fails before the host is called.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** luckycatUpdateRedDot: hands the page's red-dot data to the host. */
class TwentyNinthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatUpdateRedDot"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val data = params.optJSONObject("data")
        if (data == null) {
            failure(callback, "data is required")
            return
        }
        LuckyCatToBConfigManager.getInstance().updateRedDot(data)
        success(callback)
    }
}
