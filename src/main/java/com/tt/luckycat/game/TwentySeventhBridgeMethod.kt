/*
 * Bridge entry that checks one permission against the bridge's context rather than its activity,
 * so no activity is needed; a missing permission name stops before the check.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** luckycatCheckPermission: {has_permission} for the page's permission. */
class TwentySeventhBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatCheckPermission"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val permission = requireString(params, "permission", callback) ?: return
        success(callback, mapOf("has_permission" to LuckyCatToBConfigManager.getInstance().hasPermission(context, permission)))
    }
}
