/*
 * Routes WebView lifecycle events to the PageHost and to an optional PageHookReporter. The
 * reporter is null until setPageReporter is called, then receives every reported error and cache
 * hit. Only main-frame network and HTTP errors reach the error view, while SSL errors from any
 * frame do. Each passes a code: the WebResourceError code, the HTTP status such as 404, or the SSL
 * primary error, with -1 when that object is null.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager

/**
 * The page's WebViewClient: page start and finish go to the host's timing hooks, main-frame
 * errors (network, HTTP, SSL) to the reporter and the host's error view, and requests first to the
 * HTML cache.
 */
class WebViewClientImpl(@Suppress("UNUSED_PARAMETER") activity: Activity?, private val host: PageHost) : WebViewClient() {
    private var pageReporter: PageHookReporter? = null

    /** The URL last handed to the WebView, with the common params. */
    var currentUrl: String? = null

    fun setPageReporter(reporter: PageHookReporter?) {
        pageReporter = reporter
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger.debug(TAG, "onPageStarted $url")
        host.onWebViewPageStarted(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Logger.debug(TAG, "onPageFinished $url")
        host.onWebViewPageFinished(view, url)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        // Commit-visible marks the first paint of the new page, earlier than onPageFinished, and
        // it is reported to the host as the HTML being done.
        host.onWebviewHtmlFinished(view)
    }

    /** Also serves the WebResourceRequest form, whose default hands its URL here. */
    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // A null url or a cache miss returns null, which lets the WebView fetch the request from
        // the network as usual.
        val response = HtmlCache.interceptRequest(url ?: return null) ?: return null
        Logger.debug(TAG, "html cache hit $url")
        pageReporter?.setHtmlCached()
        return response
    }

    // No super call: its default hands main-frame errors on to the older form below, which would
    // report them a second time.
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request == null || !request.isForMainFrame) {
            return
        }
        pageReporter?.onReceivedError(view, error)
        host.showErrorView(view, error?.errorCode ?: -1)
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // This form carries no request, so nothing here checks the frame before reporting and
        // showing the error view.
        super.onReceivedError(view, errorCode, description, failingUrl)
        pageReporter?.onReceivedLowError(view, errorCode, description)
        host.showErrorView(view, errorCode)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Sub-resource HTTP errors, such as a missing image, are ignored, so only a failed page
        // shows the error view.
        if (request == null || !request.isForMainFrame) {
            return
        }
        pageReporter?.onHttpError(view, errorResponse)
        host.showErrorView(view, errorResponse?.statusCode ?: -1)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        pageReporter?.onSslError(view, error)
        // cancel stops the load rather than proceeding past the certificate problem, and the error
        // view then takes the page's place.
        handler?.cancel()
        host.showErrorView(view, error?.primaryError ?: -1)
    }

    companion object {
        private const val TAG = "WebViewClientImpl"

        /** The page URL with the host's common params (aid, device id, …). */
        fun prepareUrl(url: String?): String? {
            // Null and empty URLs come back unchanged without touching the config manager.
            if (url.isNullOrEmpty()) {
                return url
            }
            return LuckyCatToBConfigManager.getInstance().addCommonParams(url, false)
        }
    }
}
