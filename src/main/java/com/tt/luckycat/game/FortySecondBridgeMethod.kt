/*
 * Asks SigninManager whether today's sign-in is still due and answers the page with that flag.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatCheckSignIn: {need_sign_in}, whether the user still has to sign in today. */
class FortySecondBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatCheckSignIn"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // The answer is sent only from this callback, so the page gets nothing until the check
        // completes.
        SigninManager.checkSignIn { needSignIn -> success(callback, mapOf("need_sign_in" to needSignIn)) }
    }
}
