/*
 * Reads enable_html_preload from the host's extra config; a null config and a missing key both
 * count as on.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager

/** Switches the host sets in its extra config; each is on unless the host sets it false. */
object LuckyCatSettings {
    @JvmStatic
    fun isHtmlPreloadEnabled(): Boolean =
        LuckyCatToBConfigManager.getInstance().extraConfig?.optBoolean("enable_html_preload", true) ?: true
}
