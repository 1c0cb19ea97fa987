/*
 * Finds the text size by measuring the text with a fresh Paint at each candidate size.
 */
package com.tt.luckycat.game

import android.graphics.Paint

object TextSizeUtils {
    /**
     * The largest text size (px), from [sizePx] down to [minSizePx], at which [text] fits in one
     * line of [maxWidthPx]; [sizePx] itself when it already fits, 0 when it fits at no size allowed.
     */
    @JvmStatic
    fun getSuitableTextSize(sizePx: Int, text: String?, maxWidthPx: Int, minSizePx: Float): Int {
        // A non-positive size or width, or empty text, returns 0 before any measuring.
        if (sizePx <= 0 || maxWidthPx <= 0 || text.isNullOrEmpty()) return 0
        val paint = Paint()
        var size = sizePx
        // The size drops one pixel per step: with sizePx 20 and minSizePx 17.5 it tries 20, 19 and
        // 18, and returns 0 if 18 still overflows.
        while (size > 0 && size >= minSizePx) {
            paint.textSize = size.toFloat()
            if (paint.measureText(text) <= maxWidthPx) return size
            size--
        }
        return 0
    }
}
