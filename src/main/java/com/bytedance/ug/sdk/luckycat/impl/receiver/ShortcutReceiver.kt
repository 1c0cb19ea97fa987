/*
 * A broadcast receiver that checks whether the shortcut "luckyCatShortcut" exists and reports the
 * answer app-locally, as the boolean extra createShortcutResultKey on a CREATE_SHORTCUT_CALLBACK
 * local broadcast.
 */
package com.bytedance.ug.sdk.luckycat.impl.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.tt.luckycat.game.Logger
import com.tt.luckycat.game.ShortcutHelper

class ShortcutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The context must be non-null here; a null context throws before anything is sent.
        val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        // Sent in both branches; only the boolean extra differs, true when the shortcut exists.
        val localIntent = Intent("com.bytedance.action.CREATE_SHORTCUT_CALLBACK")

        if (ShortcutHelper.isShortcutExist(context, "luckyCatShortcut")) {
            localIntent.putExtra("createShortcutResultKey", true)
            localBroadcastManager.sendBroadcast(localIntent)
            Logger.i(TAG, "ShortcutReceiver : exist")
        } else {
            localIntent.putExtra("createShortcutResultKey", false)
            localBroadcastManager.sendBroadcast(localIntent)
            Logger.i(TAG, "ShortcutReceiver : not exist")
        }
    }

    companion object {
        private const val TAG = "ShortcutReceiver"
    }
}
