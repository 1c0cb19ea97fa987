/*
 * Ignores every param and forwards the call to LuckyCatSdk.queryUserInfo. That query's data, or
 * its error code and message, is relayed unchanged through success or failure.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback
import org.json.JSONObject

/** luckycatGetUserInfo: the user info from the SDK's server. */
class TenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetUserInfo"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        LuckyCatSdk.queryUserInfo(object : IGetUserInfoCallback {
            override fun onSuccess(data: JSONObject) = success(callback, data)
            override fun onFailed(errorCode: Int, errorMsg: String?) = failure(callback, errorCode, errorMsg)
        })
    }
}
