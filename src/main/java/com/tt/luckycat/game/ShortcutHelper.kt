/*
 * Stateless helper that answers from the ShortcutManager's list of pinned shortcuts.
 */
package com.tt.luckycat.game

import android.content.Context
import android.content.pm.ShortcutManager
import android.os.Build

object ShortcutHelper {

    /**
     * Whether a pinned shortcut with [shortcutId] exists. Pinned shortcuts can only be listed from
     * API 25 on; below that, and on any error, the answer is false.
     */
    @JvmStatic
    fun isShortcutExist(context: Context, shortcutId: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false
        }
        return try {
            // A missing ShortcutManager service gives false, as the old-API case does.
            val manager = context.getSystemService(ShortcutManager::class.java) ?: return false
            // Only pinned shortcuts are compared by id; dynamic shortcuts that are not pinned do
            // not count.
            manager.pinnedShortcuts.any { it.id == shortcutId }
        } catch (e: Exception) {
            Logger.e("ShortcutHelper", "isShortcutExist failed: $e")
            false
        }
    }
}
