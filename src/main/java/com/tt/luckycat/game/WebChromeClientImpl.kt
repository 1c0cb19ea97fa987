/*
 * Forwards load progress to the host, using the WebView given at construction when the callback's
 * view is null. It copies non-empty titles to the activity while useWebViewTitle is true; a null
 * activity just drops the title.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * The page's WebChromeClient: load progress goes to the host, and the page title becomes the
 * activity's title when useWebViewTitle is set.
 */
class WebChromeClientImpl(
    private val webView: WebView?,
    private val activity: Activity?,
    private val host: PageHost
) : WebChromeClient() {
    var useWebViewTitle = false

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        host.updateProgress(view ?: webView, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (useWebViewTitle && !title.isNullOrEmpty()) {
            activity?.title = title
        }
    }
}
