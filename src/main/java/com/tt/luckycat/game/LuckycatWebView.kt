/*
 * Subclasses WebView only to turn on two settings at construction, so every instance starts ready
 * for scripted pages.
 */
package com.tt.luckycat.game

import android.content.Context
import android.webkit.WebView

/**
 * The SDK's own WebView for its H5 pages: JavaScript and DOM storage on, which the task pages and
 * their JS bridge need.
 */
class LuckycatWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
