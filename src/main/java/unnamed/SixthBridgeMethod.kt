/*
 * Bridge handler that reloads the page with the given url, or else with the fragment's current
 * url, and answers once the load has started.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.tt.luckycat.game.LuckyCatBridgeMethod
import com.tt.luckycat.game.PageLoadReason
import org.json.JSONObject

/** luckycatReload: loads url, or the current page again, as a page reload. */
class SixthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatReload"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val listener = requireHolder(viewListener, "page", callback) ?: return
        // With no fragment, or a fragment with no current url, the fallback is empty and the call
        // fails below.
        val url = params.string("url").ifEmpty { fragment?.getCurrentUrl() ?: "" }
        if (url.isEmpty()) {
            failure(callback, "url is required")
            return
        }
        listener.loadUrl(url, PageLoadReason.PAGE_RELOAD)
        success(callback)
    }
}
