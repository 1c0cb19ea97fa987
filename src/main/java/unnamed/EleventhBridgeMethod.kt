/*
 * Bridge handler that sends a page's network request through LuckyCatSdk and passes the SDK's
 * success data, or its error code and message, back to the page's callback.
 */
package unnamed

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import com.tt.luckycat.game.LuckyCatBridgeMethod
import com.tt.luckycat.game.LuckyCatSdk
import org.json.JSONObject

/** luckycatRequest: a GET of url, or with method "post" a POST of data; answers the response data. */
class EleventhBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatRequest"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val url = requireString(params, "url", callback) ?: return
        // One callback object serves both verbs, so a GET and a POST answer the page the same way.
        val answer = object : IRequestNetworkCallback {
            override fun onSuccess(data: JSONObject) = success(callback, data)
            override fun onFailed(errorCode: Int, errMsg: String?) = failure(callback, errorCode, errMsg)
        }
        if (params.string("method").equals("post", ignoreCase = true)) {
            // A POST without a data object sends an empty JSON object.
            LuckyCatSdk.requestNetworkPost(url, params.optJSONObject("data") ?: JSONObject(), answer)
        } else {
            LuckyCatSdk.requestNetworkGet(url, answer)
        }
    }
}
