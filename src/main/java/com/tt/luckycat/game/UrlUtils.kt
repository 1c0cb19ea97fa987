/*
 * Adds query pairs through Uri.Builder, which encodes them. A key already in the URL is added
 * again rather than replaced: "?a=1" with a=2 gives "?a=1&a=2".
 */
package com.tt.luckycat.game

import android.net.Uri

object UrlUtils {
    /** Appends each pair as a query parameter (encoded); a null or empty map leaves [url] as is. */
    @JvmStatic
    fun appendQueryParams(url: String, params: Map<String, String>?): String {
        if (params.isNullOrEmpty()) return url
        val builder = Uri.parse(url).buildUpon()
        for ((key, value) in params) {
            builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }
}
