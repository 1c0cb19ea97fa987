/*
 * Converts between dp and px. The px results get 0.5 added, so that a caller's int cast lands on
 * the nearest pixel.
 */
package com.tt.luckycat.game

import android.content.Context
import android.content.res.Resources

/**
 * dp/px conversion. The forms with a context use that context's density; the others use the
 * system density. Callers use several names for the same conversion.
 */
object DisplayUtils {
    @JvmStatic fun dp2px(context: Context?, dp: Float): Float = toPx(density(context), dp)
    @JvmStatic fun dpToPx(context: Context?, dp: Float): Float = toPx(density(context), dp)
    @JvmStatic fun dip2px(context: Context?, dp: Float): Float = toPx(density(context), dp)
    @JvmStatic fun dip2px(dp: Float): Float = toPx(density(null), dp)
    @JvmStatic fun systemDpToPx(dp: Float): Float = toPx(density(null), dp)
    /**
     * This goes the other way and adds no rounding term: 330 px at density 2.75 is exactly 120 dp.
     */
    @JvmStatic fun pxToDp(px: Float): Float = px / density(null)

    /**
     * For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0. The result stays a Float, and
     * the cut to int is left to the caller.
     */
    private fun toPx(density: Float, dp: Float): Float = dp * density + 0.5f

    /**
     * A null context falls back to Resources.getSystem(), whose density can differ from an app
     * context's.
     */
    private fun density(context: Context?): Float =
        (context?.resources ?: Resources.getSystem()).displayMetrics.density
}
