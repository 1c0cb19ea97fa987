/*
 * Builds a white, clickable frame with a centered spinner once, then adds it to or removes it from
 * the AdView layer and keeps a flag of which was done last.
 */
package com.tt.luckycat.game

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The full-page loading view of the task page, shown in the given AdView layer over the WebView.
 */
class LoadingView(context: Context, private val layer: AdView) {
    private val view = FrameLayout(context)
    private var showing = false

    init {
        view.setBackgroundColor(Color.WHITE)
        // Clickable, so touches stop at the loading view and do not reach the WebView beneath it.
        view.isClickable = true
        view.addView(ProgressBar(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun isShowing(): Boolean {
        return showing
    }

    fun show() {
        layer.show(view)
        // The flag follows the last show or dismiss call; it does not ask the layer what it is
        // showing.
        showing = true
    }

    fun dismiss() {
        layer.hide(view)
        showing = false
    }
}
