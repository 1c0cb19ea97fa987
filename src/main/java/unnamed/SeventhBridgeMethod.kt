/*
 * Bridge handler that checks an ad render request, builds a RenderObject from it and hands it to
 * the page's fragment, answering the page only when the fragment reports a result.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.browser.RenderObject
import com.tt.luckycat.game.LuckyCatBridgeMethod
import org.json.JSONObject

/**
 * luckycatRenderAd: places ("show", needs ad_rit) or removes ("destroy") a native ad over the page
 * at bounds {x, y, width, height} with corners [4 radii]; answers {view_id, action, code} with the
 * fragment's result code.
 */
class SeventhBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatRenderAd"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val viewId = requireString(params, "view_id", callback) ?: return
        val action = requireString(params, "action", callback) ?: return
        val adRit = params.string("ad_rit")
        // The checks run in this order: view_id, action, the action's value, ad_rit for show, and
        // then the fragment, so a bad request fails before any fragment is needed.
        if (action != "show" && action != "destroy") {
            failure(callback, "unknown action: $action")
            return
        }
        // A destroy needs no ad_rit.
        if (action == "show" && adRit.isEmpty()) {
            failure(callback, "ad_rit is required")
            return
        }
        val page = requireHolder(fragment, "page", callback) ?: return
        val boundsJson = params.optJSONObject("bounds") ?: JSONObject()
        // A missing bounds object or field gives 0, and the JSON doubles are narrowed to Float.
        val bounds = RenderObject.Bounds(boundsJson.optDouble("x", 0.0).toFloat(), boundsJson.optDouble("y", 0.0).toFloat(),
            boundsJson.optDouble("width", 0.0).toFloat(), boundsJson.optDouble("height", 0.0).toFloat())
        val cornersJson = params.optJSONArray("corners")
        // There are always four radii: a missing array or entry gives 0, and entries past the
        // fourth are ignored.
        val corners = FloatArray(4) { (cornersJson?.optDouble(it, 0.0) ?: 0.0).toFloat() }
        // An empty ad_rit is passed on as null.
        val target = RenderObject(viewId, action, adRit.ifEmpty { null }, bounds, corners)
        page.renderAd(target, object : RenderObject.RenderResultListener {
            override fun result(viewId: String, action: String, code: Int) {
                success(callback, mapOf("view_id" to viewId, "action" to action, "code" to code))
            }
        })
    }
}
