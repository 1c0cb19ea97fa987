/*
 * Fetches the user's current gold and cash balances through the shared ServerRequest flow and
 * passes them to an optional callback.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback
import org.json.JSONObject

/** GET luckycat/open/v1/user/reward: the user's current balances, data {"gold": int, "cash": int}. */
class CurrentRewardRequest(private val callback: IGetRewardOneTimeCallback?) : ServerRequest() {
    override fun send(manager: LuckyCatToBConfigManager) = get(manager, PATH)
    /**
     * optInt gives 0 for a missing or non-numeric field, so an absent balance reads as 0. With a
     * null callback the result is dropped.
     */
    override fun onSuccess(data: JSONObject) { callback?.onSuccess(data.optInt("gold"), data.optInt("cash")) }
    override fun onFailed(errorCode: Int, errorMsg: String) { callback?.onFailed(errorCode, errorMsg) }

    companion object {
        const val PATH = "luckycat/open/v1/user/reward"
    }
}
