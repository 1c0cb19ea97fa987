/*
 * Bridge entry that builds a ShareInfo from the page's title, content and image plus the required
 * url, and answers success or "share failed" from the host's synchronous boolean result.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo
import org.json.JSONObject

/** luckycatShare: asks the host to share url (with title, content, image_url). */
class TwentyFifthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatShare"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val url = requireString(params, "url", callback) ?: return
        val host = requireHolder(activity, "activity", callback) ?: return
        // Only url is required and checked; the other three fields are optional.
        val info = ShareInfo(params.string("title"), params.string("content"), url, params.string("image_url"))
        if (LuckyCatToBConfigManager.getInstance().share(host, info)) success(callback) else failure(callback, "share failed")
    }
}
