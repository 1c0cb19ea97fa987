/*
 * Forwards a page's luckycatGoReward call to the SDK's goReward, with the schema wrapped in a
 * SchemaModel, and relays the outcome to the page.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

/** luckycatGoReward: goes to the reward of schema (a page, a dialog or a reward video); answers its extra. */
class FifteenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatGoReward"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val schema = requireString(params, "schema", callback) ?: return
        // A missing schema has already ended the call above, so goReward always gets a non-null
        // URL.
        LuckyCatSdk.getInstance().goReward(context, SchemaModel.Builder().setUrl(schema).build(),
            object : IGoRewardCallback() {
                // The expose view is not passed on; the page receives extra as given, including a
                // null extra.
                override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) = success(callback, extra)
                // The failure code and message are forwarded unchanged.
                override fun onFail(code: Int, msg: String?) = failure(callback, code, msg)
            })
    }
}
