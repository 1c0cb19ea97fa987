/*
 * Bridge entry that asks the host to request a list of permissions for the page's activity. Blank
 * entries are dropped, and an empty list fails before the activity is looked up. Granting answers
 * a bare success; a denial answers the denied permission, or an empty string.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback
import org.json.JSONObject

/** luckycatRequestPermissions: asks the host for the permissions; a failure names the one denied. */
class TwentyEighthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatRequestPermissions"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val list = params.optJSONArray("permissions")
        // With no array the size is 0 and the initializer never runs, so list!! is reached only
        // when list is non-null; ["CAMERA", ""] leaves ["CAMERA"].
        val permissions = Array(list?.length() ?: 0) { list!!.optString(it) }.filter { it.isNotEmpty() }
        if (permissions.isEmpty()) {
            failure(callback, "permissions is required")
            return
        }
        val host = requireHolder(activity, "activity", callback) ?: return
        LuckyCatToBConfigManager.getInstance().requestPermissions(host, permissions.toTypedArray(),
            object : IPermissionsResultCallback {
                override fun onGranted() = success(callback)
                override fun onDenied(permission: String?) =
                    failure(callback, "permission denied", mapOf("permission" to (permission ?: "")))
            })
    }
}
