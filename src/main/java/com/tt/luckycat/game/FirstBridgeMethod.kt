/*
 * Passes the page's ready signal to the page listener and acknowledges it.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatPageReady: the page reports it is shown (status true, the default) or failed to show. */
class FirstBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatPageReady"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // Without a page listener the call ends here, and no page state is updated.
        val listener = requireHolder(viewListener, "page", callback) ?: return
        // A missing status counts as shown.
        listener.updatePageState(params.optBoolean("status", true))
        success(callback)
    }
}
