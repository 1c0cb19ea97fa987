/*
 * Splits at the first '#', then cleans only the part before the fragment. It collapses runs of
 * '&', turns '?&' into '?', and trims trailing separators. The order matters: "?&&a" becomes
 * "?&a", then "?a".
 */
package com.tt.luckycat.game

object UrlParamUtils {
    /**
     * Tidies the query separators left by parameter edits: "?&" and "&&" collapse, and a trailing
     * "?" or "&" goes. "https://h/p?&a=1&&b=2&" gives "https://h/p?a=1&b=2". The fragment is kept.
     */
    @JvmStatic
    fun cleanUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        val hashIndex = url.indexOf('#')
        val fragment = if (hashIndex >= 0) url.substring(hashIndex) else ""
        var main = if (hashIndex >= 0) url.substring(0, hashIndex) else url
        main = main.replace(Regex("&{2,}"), "&").replace("?&", "?")
        main = main.trimEnd('&', '?')
        return main + fragment
    }
}
