/*
 * Needs a host activity before it does anything. The tag read by params.string is passed on as
 * given, and success follows goToTaskTab without any result from it.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** luckycatGoToTaskTab: asks the host to show its task tab (tag: the tab's fragment tag). */
class ThirtyFifthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGoToTaskTab"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val host = requireHolder(activity, "activity", callback) ?: return
        LuckyCatToBConfigManager.getInstance().goToTaskTab(host, params.string("tag"))
        success(callback)
    }
}
