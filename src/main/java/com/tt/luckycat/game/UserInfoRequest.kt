/*
 * Server request for the user info path whose answers go to the optional callback. With no
 * callback the request still runs and its result is dropped.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback
import org.json.JSONObject

/** GET luckycat/open/v1/user/info: the signed-in user's profile and balances. */
class UserInfoRequest(private val callback: IGetUserInfoCallback?) : ServerRequest() {
    override fun send(manager: LuckyCatToBConfigManager) = get(manager, PATH)
    override fun onSuccess(data: JSONObject) { callback?.onSuccess(data) }
    override fun onFailed(errorCode: Int, errorMsg: String) { callback?.onFailed(errorCode, errorMsg) }

    companion object {
        const val PATH = "luckycat/open/v1/user/info"
    }
}
