/*
 * Combines state reports from the page (updatePageState, and dismissLoading with a reason),
 * account binding start and end, navigation through loadUrl, and a close veto through
 * interceptClose. In loadUrl both the url and the PageLoadReason may be null.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

import com.tt.luckycat.game.PageLoadReason

/**
 * The page container as the H5 page sees it through the JS bridge: ready and loading state,
 * account binding, reloads and close requests.
 */
interface IViewListener {
    /** The page reports it is shown (true) or failed to show (false). */
    fun updatePageState(state: Boolean)

    fun dismissLoading(reason: String)

    fun onBindStart()

    fun onBindEnd()

    fun loadUrl(url: String?, reason: PageLoadReason?)

    /** True when the container keeps itself open although the page asked to close it. */
    fun interceptClose(): Boolean
}
