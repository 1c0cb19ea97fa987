/*
 * Describes the overlay that the page container drives. Content views are shown and hidden one at
 * a time, startBinding and endBinding bracket the blocking overlay, and the back press is offered
 * to the layer first.
 */
package com.tt.luckycat.game

import android.view.View

/**
 * A layer the page container lays over its WebView. It shows one content view at a time (the
 * loading or error view, say) and, while the page binds an account, a blocking overlay. It takes no
 * room and no touches while it shows nothing.
 */
interface AdView {
    val view: View

    /** True while a content view is shown. */
    fun isShowing(): Boolean

    /** Replaces the shown content with this one. */
    fun show(content: View)

    /** Removes this content if it is the one shown. */
    fun hide(content: View)

    /**
     * Called in a pair with endBinding around an account bind.
     */
    fun startBinding()

    fun endBinding()

    /** True when the layer consumed the back press. */
    fun onBackPressed(): Boolean
}
