/*
 * Fills in ServerRequest's hooks: send makes the GET through ServerRequest.get, unwrapEnvelope
 * gives back the constructor's choice, and both outcomes go straight to the optional callback.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import org.json.JSONObject

/**
 * The host's or page's own GET: [url] is a full URL or a path of the SDK's server. With
 * [unwrap] (the default) the answer is the server's err_no/data envelope and the callback gets
 * `data`; without it the callback gets the whole JSON answer.
 */
class NetworkGetRequest @JvmOverloads constructor(
    private val url: String,
    private val callback: IRequestNetworkCallback?,
    private val unwrap: Boolean = true
) : ServerRequest() {
    override val unwrapEnvelope get() = unwrap
    override fun send(manager: LuckyCatToBConfigManager) = get(manager, url)
    /**
     * A null callback drops the result without any error.
     */
    override fun onSuccess(data: JSONObject) { callback?.onSuccess(data) }
    override fun onFailed(errorCode: Int, errorMsg: String) { callback?.onFailed(errorCode, errorMsg) }
}
