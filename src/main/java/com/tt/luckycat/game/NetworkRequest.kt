/*
 * Builds the task info path with task_key added as a query parameter and sends it as a GET; the
 * result goes unchanged to the optional callback.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import org.json.JSONObject

/** GET luckycat/open/v1/task/info?task_key=…: one task's state on the server. */
class NetworkRequest(private val taskKey: String?, private val callback: IRequestNetworkCallback?) : ServerRequest() {
    override fun send(manager: LuckyCatToBConfigManager) =
        get(manager, UrlUtils.appendQueryParams(PATH, mapOf("task_key" to (taskKey ?: ""))))
    override fun onSuccess(data: JSONObject) { callback?.onSuccess(data) }
    override fun onFailed(errorCode: Int, errorMsg: String) { callback?.onFailed(errorCode, errorMsg) }

    companion object {
        const val PATH = "luckycat/open/v1/task/info"
    }
}
