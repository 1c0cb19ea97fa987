/*
 * Manages one content view and an optional binding overlay inside a FrameLayout that is hidden
 * while both are absent. show replaces any earlier content, hide removes only the content it is
 * given, and startBinding and endBinding add and remove a single overlay. Every change recomputes
 * visibility, so the container shows exactly while content or overlay is present.
 */
package com.tt.luckycat.game

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * An AdView over a FrameLayout. The binding overlay sits above the content and swallows touches
 * and back presses until endBinding.
 */
class AdContainerView(context: Context) : AdView {
    private val container = FrameLayout(context)
    private var content: View? = null
    private var bindingView: View? = null

    override val view: View
        get() = container

    init {
        container.visibility = View.GONE
    }

    override fun isShowing(): Boolean {
        return content != null
    }

    override fun show(content: View) {
        this.content?.let { container.removeView(it) }
        this.content = content
        // Index 0 keeps the binding overlay, when present, on top.
        container.addView(content, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        updateVisibility()
    }

    override fun hide(content: View) {
        // A stale hide, for a view already replaced by a newer show, is ignored so it cannot
        // remove the current content.
        if (this.content !== content) {
            return
        }
        container.removeView(content)
        this.content = null
        updateVisibility()
    }

    override fun startBinding() {
        // A second startBinding is a no-op, so one endBinding always removes the single overlay.
        if (bindingView != null) {
            return
        }
        val overlay = FrameLayout(container.context)
        overlay.setBackgroundColor(Color.parseColor("#66000000"))
        // The clickable overlay consumes touches, so the content below cannot be tapped.
        overlay.isClickable = true
        val progress = ProgressBar(container.context)
        overlay.addView(progress, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        container.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        bindingView = overlay
        updateVisibility()
    }

    override fun endBinding() {
        val overlay = bindingView ?: return
        container.removeView(overlay)
        bindingView = null
        updateVisibility()
    }

    override fun onBackPressed(): Boolean {
        // True while binding, meaning the back press is consumed.
        return bindingView != null
    }

    private fun updateVisibility() {
        container.visibility = if (content != null || bindingView != null) View.VISIBLE else View.GONE
    }
}
