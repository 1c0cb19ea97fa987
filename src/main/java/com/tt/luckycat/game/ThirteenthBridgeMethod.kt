/*
 * Requires schema, then answers success or failure from the boolean that openSchemaUrl returns for
 * this method's context. No other param is read.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatOpenSchema: opens schema; a failure when nothing opens it. */
class ThirteenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatOpenSchema"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val schema = requireString(params, "schema", callback) ?: return
        if (LuckyCatSdk.openSchemaUrl(context, schema)) success(callback) else failure(callback, "cannot open schema")
    }
}
