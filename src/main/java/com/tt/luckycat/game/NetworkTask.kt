/*
 * Sends a fixed GET to the sign-in status path and passes the data, or the error code and message,
 * to the optional callback unchanged.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import org.json.JSONObject

/** GET luckycat/open/v1/sign_in/status: today's sign-in state, data {"is_sign_in_completed": bool, …}. */
class NetworkTask(private val callback: IRequestNetworkCallback?) : ServerRequest() {
    override fun send(manager: LuckyCatToBConfigManager) = get(manager, PATH)
    /**
     * With a null callback the answer is still fetched, then dropped.
     */
    override fun onSuccess(data: JSONObject) { callback?.onSuccess(data) }
    override fun onFailed(errorCode: Int, errorMsg: String) { callback?.onFailed(errorCode, errorMsg) }

    companion object {
        const val PATH = "luckycat/open/v1/sign_in/status"
    }
}
