/*
 * Bridge entry that queries the SDK's notice info and relays its JSON data on success, or its
 * error code and message on failure; the page's params are not read.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IGetNoticeInfoCallback
import org.json.JSONObject

/** luckycatGetNoticeInfo: the notice info from the SDK's server. */
class TwentyFirstBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGetNoticeInfo"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        LuckyCatSdk.queryNoticeInfo(object : IGetNoticeInfoCallback {
            override fun onSuccess(data: JSONObject) = success(callback, data)
            override fun onFailed(errorCode: Int, errorMsg: String?) = failure(callback, errorCode, errorMsg)
        })
    }
}
