/*
 * The contract that the page's WebView clients call into while the page loads and that the host
 * asks on a back press. getWebview gives the WebView the page runs in, or null.
 */
package com.tt.luckycat.game

import android.webkit.WebView

/**
 * The page container as its WebView clients and the host see it: load progress, page start and
 * finish, errors and back presses. What the page itself calls through the JS bridge is in
 * IViewListener.
 */
interface PageHost {
    fun updateProgress(webview: WebView?, newProgress: Int)

    fun showErrorView(webView: WebView?, errorType: Int)

    fun onWebViewPageStarted(webView: WebView?, url: String?)

    fun onWebViewPageFinished(webView: WebView?, url: String?)

    /** The page's HTML has been drawn for the first time. */
    fun onWebviewHtmlFinished(webView: WebView?)

    /** True when the back press was consumed by the page. */
    fun onBackPressIntercept(): Boolean

    fun getWebview(): WebView?
}
