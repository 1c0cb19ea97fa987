/*
 * Builds a ShortcutInfoCompat for the schema and registers a one-shot local receiver for the
 * shortcut callback action. It then asks ShortcutManagerCompat to pin the shortcut, with a
 * PendingIntent aimed at ShortcutReceiver. The page gets its answer later, from that receiver,
 * rather than from handle. If the pin request is refused at once, the receiver is removed and the
 * page gets a failure instead.
 */
package com.tt.luckycat.game

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.content.pm.ShortcutInfoCompat
import android.support.v4.content.pm.ShortcutManagerCompat
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.impl.receiver.ShortcutReceiver
import org.json.JSONObject

/**
 * luckycatAddShortcut: asks the launcher to pin the "luckyCatShortcut" shortcut (label title,
 * opening schema), with ShortcutReceiver told of the outcome; answers {result} as ShortcutReceiver
 * broadcasts it.
 */
class ThirtyNinthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatAddShortcut"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val title = requireString(params, "title", callback) ?: return
        val schema = requireString(params, "schema", callback) ?: return
        val ctx = context
        // The fixed SHORTCUT_ID means each request targets the same shortcut id rather than adding
        // another one.
        val shortcut = ShortcutInfoCompat.Builder(ctx, SHORTCUT_ID)
            .setShortLabel(title)
            .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(schema)).setPackage(ctx.packageName))
            .build()
        // A local broadcast stays inside this app, so only the app's own ShortcutReceiver path can
        // answer the page.
        val broadcasts = LocalBroadcastManager.getInstance(ctx)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The receiver unregisters before answering, so a second broadcast cannot answer
                // the same call twice.
                broadcasts.unregisterReceiver(this)
                // A broadcast without the extra answers result false.
                success(callback, mapOf("result" to (intent?.getBooleanExtra("createShortcutResultKey", false) ?: false)))
            }
        }
        // The receiver is registered before the pin request, so an outcome broadcast that arrives
        // quickly is not missed.
        broadcasts.registerReceiver(receiver, IntentFilter("com.bytedance.action.CREATE_SHORTCUT_CALLBACK"))
        // With request code 0 and the same target intent, every call resolves to the same
        // PendingIntent.
        val resultIntent = PendingIntent.getBroadcast(ctx, 0, Intent(ctx, ShortcutReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE)
        if (!ShortcutManagerCompat.requestPinShortcut(ctx, shortcut, resultIntent.intentSender)) {
            // A refused request leaves no receiver behind, so the failure is the call's only
            // answer.
            broadcasts.unregisterReceiver(receiver)
            failure(callback, "pinning shortcuts is not supported")
        }
    }

    companion object {
        const val SHORTCUT_ID = "luckyCatShortcut"
    }
}
