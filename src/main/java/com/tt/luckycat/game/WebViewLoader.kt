/*
 * Skips and logs when the WebView is null or the URL is null or empty, so url!! is reached only
 * with a non-empty URL; headers go to the WebView as given.
 */
package com.tt.luckycat.game

import android.text.TextUtils
import android.webkit.WebView

/**
 * Loads a page URL into a WebView with extra request headers; a missing WebView or empty URL
 * loads nothing.
 */
object WebViewLoader {
    private const val TAG = "WebViewLoader"

    fun loadUrl(webView: WebView?, url: String?, headers: HashMap<String, String>) {
        if (webView == null || TextUtils.isEmpty(url)) {
            Logger.debug(TAG, "skip load, webView=$webView url=$url")
            return
        }
        webView.loadUrl(url!!, headers)
    }
}
