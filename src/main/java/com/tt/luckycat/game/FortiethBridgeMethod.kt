/*
 * Answers a page's shortcut query by checking for a shortcut with the id constant that
 * ThirtyNinthBridgeMethod declares.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatCheckShortcut: {exist}, whether the "luckyCatShortcut" shortcut is pinned. */
class FortiethBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatCheckShortcut"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // Reading the shared constant keeps this check on the same id that ThirtyNinthBridgeMethod
        // uses.
        success(callback, mapOf("exist" to ShortcutHelper.isShortcutExist(context, ThirtyNinthBridgeMethod.SHORTCUT_ID)))
    }
}
