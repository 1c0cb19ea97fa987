/*
 * Turns the screen width into dp, then takes a 10 dp margin off it for an express ad's accepted
 * width.
 */
package com.tt.luckycat.game

import android.content.Context

/**
 * Sizes of express ads, in dp as the ad slot's accepted size takes them.
 */
object AdSizeHelper {

    /** Screen width in whole dp (a zero density counts as 1). */
    fun screenWidthDp(context: Context): Float {
        val metrics = context.resources.displayMetrics
        val density = if (metrics.density == 0f) 1f else metrics.density
        // Adding 0.5 before the cut rounds to the nearest dp: 1080 px at density 2.75 is 392.7,
        // plus 0.5 is 393.2, so 393.
        return (metrics.widthPixels / density + 0.5f).toInt().toFloat()
    }

    /**
     * Accepted width of an express ad laid across [widthDp]: 10 dp less, the same margin as the
     * page's native ads (NativeAdLoader), never below 0.
     */
    @Suppress("UNUSED_PARAMETER")
    fun expressWidth(context: Context, widthDp: Float): Float {
        // A 6 dp width gives 0, not -4.
        return maxOf(widthDp - 10f, 0f)
    }
}
