/*
 * Bridge handler that forwards the page's dismiss-loading call to the held view listener and then
 * answers success.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatDismissLoading: hides the loading view, with the page's reason. */
class SecondBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatDismissLoading"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // A null from requireHolder ends the call here, before dismissLoading and success.
        val listener = requireHolder(viewListener, "page", callback) ?: return
        listener.dismissLoading(params.string("reason"))
        success(callback)
    }
}
