/*
 * Uses the same hooks as the GET form, except that send posts the body through ServerRequest.post.
 * Both outcomes go to the optional callback and are dropped when it is null.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import org.json.JSONObject

/** The POST form of [NetworkGetRequest]: [body] is sent as JSON (an empty object when null). */
class NetworkPostRequest @JvmOverloads constructor(
    private val url: String,
    private val body: JSONObject?,
    private val callback: IRequestNetworkCallback?,
    private val unwrap: Boolean = true
) : ServerRequest() {
    /**
     * Defaults to true, so Java callers of the shorter constructor get the unwrapped data.
     */
    override val unwrapEnvelope get() = unwrap
    override fun send(manager: LuckyCatToBConfigManager) = post(manager, url, body)
    override fun onSuccess(data: JSONObject) { callback?.onSuccess(data) }
    override fun onFailed(errorCode: Int, errorMsg: String) { callback?.onFailed(errorCode, errorMsg) }
}
