/*
 * A null-tolerant front for UrlUtils.appendQueryParams: a null URL skips it and stays null.
 */
package com.tt.luckycat.game

object UrlBuilder {
    /** [url] with [params] added to its query; null for a null url. */
    @JvmStatic
    fun appendParams(url: String?, params: Map<String, String>?): String? {
        if (url == null) return null
        return UrlUtils.appendQueryParams(url, params)
    }
}
