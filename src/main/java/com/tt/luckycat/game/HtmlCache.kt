/*
 * Keeps preloaded task-page HTML in memory and serves it back to the WebView. preload fetches the
 * page on a worker thread with is_preload=1 and stores the body only when it carries the preload
 * marker. interceptRequest later answers matching URLs from that store. Both sides key entries by
 * URL path alone, and the map is concurrent because writes come from the worker thread while
 * lookups come from the WebView.
 */
package com.tt.luckycat.game

import android.net.Uri
import android.webkit.WebResourceResponse
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

object HtmlCache {
    private val pageCache = ConcurrentHashMap<String, String>();

    const val TAG = "HtmlManager"


    fun interceptRequest(url: String): WebResourceResponse? {
        if (url.contains("open_fission_falcon/page/task")) {
            // Lookups ignore the query, so any URL with the same path gets the same cached page; a
            // blank entry falls through to the network.
            val cache = pageCache[pathKey(url)]
            if (cache != null && cache.isNotBlank()) {
                val inputStream: InputStream = ByteArrayInputStream(cache.toByteArray())
                return WebResourceResponse(
                    "text/html",
                    "UTF-8",
                    inputStream
                )
            }
        }
        return null
    }

    private fun pathKey(url: String): String {
        // For a path of /a/b the key is -a-b.
        return Uri.parse(url).path?.replace('/', '-') ?: ""
    }

    private fun isValidHtml(html: String?): Boolean {
        return html != null && html.isNotBlank() && html.contains("_luckycat_preload_success")
    }


    @JvmStatic
    fun preload(url: String) {
        Logger.d(TAG, "trigger html preload")
        if (!LuckyCatSettings.isHtmlPreloadEnabled()) {
            Logger.d(TAG, "skip preload")
            return
        }
        ThreadUtils.execute {
            try {
                val realUrl = UrlUtils.appendQueryParams(url, HashMap<String, String>().apply {
                    put("is_preload", "1")
                })
                val model: NetResponse? =
                    LuckyCatToBConfigManager.getInstance().executeGet(1024 * 1024, realUrl, null)
                val content = model?.getContent()
                if (isValidHtml(content)) {
                    Logger.d(TAG, "preload success")
                    // The page is stored under the original URL's path, not realUrl's, so the
                    // later lookup for the page matches.
                    pageCache[pathKey(url)] = content!!
                } else {
                    Logger.d(TAG, "preload fail, html invalid")
                }

            }catch (e:Exception){
                Logger.d(TAG, "preload exception", e)
                e.printStackTrace()
            }
        }
    }
}
