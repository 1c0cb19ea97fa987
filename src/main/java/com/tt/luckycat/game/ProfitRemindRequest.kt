/*
 * send makes a fixed GET. The data of a successful answer becomes a ProfitRemindModel, and every
 * failure reaches the callback without its code or message.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/**
 * Fetches the profit remind of the logged-in user. Run it on a worker thread; the callback runs on
 * the main thread. Anything but err_no 0 is onFailed.
 */
class ProfitRemindRequest(private val callback: Callback) : ServerRequest() {

    interface Callback {
        fun onSuccess(model: ProfitRemindModel)

        fun onFailed()
    }

    override fun send(manager: LuckyCatToBConfigManager) = get(manager, PATH)

    /**
     * fromJson does not throw on missing keys, so any data object, even an empty one, gives a
     * model.
     */
    override fun onSuccess(data: JSONObject) = callback.onSuccess(ProfitRemindModel.fromJson(data))

    override fun onFailed(errorCode: Int, errorMsg: String) = callback.onFailed()

    companion object {
        const val PATH = "luckycat/open/v1/user/profit_remind"
    }
}
