/*
 * Bridge entry that runs the host's WeChat authorization and relays the result JSON, which may be
 * null, or the error. Unlike WxAuth.requestAuth, nothing here parses, checks or stores the tokens.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.product.luckycat.callback.ILuckyCatToBAuthCallback
import org.json.JSONObject

/** luckycatAuthWechat: the host's WeChat authorisation; answers its token JSON or its error. */
class TwentySixthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatAuthWechat"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        LuckyCatToBConfigManager.getInstance().authWechat(object : ILuckyCatToBAuthCallback {
            override fun onSuccess(result: JSONObject?) = success(callback, result)
            override fun onFailed(errorCode: Int, errorMsg: String?) = failure(callback, errorCode, errorMsg)
        })
    }
}
