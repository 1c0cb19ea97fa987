/*
 * Shows a message from the page as a toast through the host config, then acknowledges the call.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import org.json.JSONObject

/** luckycatShowToast: shows text as a toast through the host. */
class FortyFirstBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatShowToast"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // A missing text ends the call before any toast.
        val text = requireString(params, "text", callback) ?: return
        LuckyCatToBConfigManager.getInstance().showToast(context, ToastContent(text))
        // Success is answered as soon as showToast returns, whether or not the toast is already on
        // screen.
        success(callback)
    }
}
