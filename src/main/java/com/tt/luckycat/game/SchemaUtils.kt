/*
 * Provides stateless parsing and building of the listed schema forms on top of android.net.Uri and
 * java.net.URL. getPageUrl is the core: isSchemeValid and getParam both rely on it.
 * buildPageSchema writes the url parameter last so that getPageUrl can take a raw url as the rest
 * of the string.
 */
package com.tt.luckycat.game

import android.net.Uri
import java.net.URL

/**
 * The schema forms the SDK knows:
 * - its page schema `sslocal://luckycat?hide_bar=1&hide_status_bar=0&page_type=0&url=<page url>`
 *   (the url last, encoded unless the SchemaModel asked otherwise), opened in the SDK's browser;
 * - http(s) URLs, opened in the SDK's browser too;
 * - reward schemas `intent://get_reward?task_key=sign_in|treasure` and
 *   `intent://start_reward_video?task_key=...&rit_id=...`, which goReward handles itself.
 * Any other schema is the host's (its openSchema).
 */
object SchemaUtils {

    const val PAGE_SCHEME = "sslocal"
    const val PAGE_HOST = "luckycat"
    const val REWARD_SCHEME = "intent"
    const val HOST_GET_REWARD = "get_reward"
    const val HOST_START_REWARD_VIDEO = "start_reward_video"

    const val PARAM_URL = "url"
    const val PARAM_HIDE_BAR = "hide_bar"
    const val PARAM_HIDE_STATUS_BAR = "hide_status_bar"
    const val PARAM_PAGE_TYPE = "page_type"

    /** True for the SDK's page schema carrying a page url. */
    @JvmStatic
    fun isSchemeValid(scheme: String?): Boolean {
        if (scheme.isNullOrEmpty()) return false
        val uri = Uri.parse(scheme)
        return PAGE_SCHEME == uri.scheme && PAGE_HOST == uri.host && !getPageUrl(scheme).isNullOrEmpty()
    }

    /** True for a URL the SDK opens as a page, i.e. an http(s) URL. */
    @JvmStatic
    fun isSchemaUrl(url: String?): Boolean {
        return isValidUrl(url)
    }

    /** True for a reward schema (host get_reward or start_reward_video). */
    @JvmStatic
    fun isRewardSchema(schema: String?): Boolean {
        if (schema.isNullOrEmpty()) return false
        val uri = Uri.parse(schema)
        // Only the host is compared; the scheme merely has to be present.
        if (uri.scheme.isNullOrEmpty()) return false
        return HOST_GET_REWARD == uri.host || HOST_START_REWARD_VIDEO == uri.host
    }

    /** An absolute http or https URL with a host. */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        if (!url.startsWith("http://") && !url.startsWith("https://")) return false
        return try {
            // A malformed URL makes java.net.URL throw, which gives false, as does a URL with an
            // empty host.
            !URL(url).host.isNullOrEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The page url of a page schema, or null. A raw url (it has "://") runs to the end of the
     * schema; an encoded one ends at the next '&' and is decoded.
     */
    @JvmStatic
    fun getPageUrl(schema: String?): String? {
        if (schema.isNullOrEmpty()) return null
        // The search starts at the first '?', so a "url=" before the query is never taken.
        val query = schema.indexOf('?')
        if (query < 0) return null
        var start = -1
        for (prefix in arrayOf("?$PARAM_URL=", "&$PARAM_URL=")) {
            val index = schema.indexOf(prefix, query)
            // The earliest of "?url=" and "&url=" wins; matching with the separator keeps a
            // parameter such as "pageurl=" from being taken.
            if (index >= 0 && (start < 0 || index < start)) start = index
        }
        if (start < 0) return null
        // Skips the separator, the three letters of the name, and '='.
        val value = schema.substring(start + PARAM_URL.length + 2)
        if (value.contains("://")) return value
        val end = value.indexOf('&')
        return Uri.decode(if (end >= 0) value.substring(0, end) else value)
    }

    /** A query parameter of a schema, read without touching a raw url parameter at its end. */
    @JvmStatic
    fun getParam(schema: String, name: String): String? {
        val url = getPageUrl(schema)
        val head = if (url != null && url.contains("://") && schema.endsWith(url)) schema.substring(0, schema.length - url.length) else schema
        return Uri.parse(head).getQueryParameter(name)
    }

    @JvmStatic
    fun buildPageSchema(url: String, hideBar: Boolean, hideStatusBar: Boolean, pageType: Int, needEncode: Boolean): String {
        // The url goes last, as getPageUrl needs for a raw url; booleans are written as 1 or 0.
        return "$PAGE_SCHEME://$PAGE_HOST?$PARAM_HIDE_BAR=${if (hideBar) 1 else 0}" +
            "&$PARAM_HIDE_STATUS_BAR=${if (hideStatusBar) 1 else 0}&$PARAM_PAGE_TYPE=$pageType" +
            "&$PARAM_URL=${if (needEncode) Uri.encode(url) else url}"
    }

    @JvmStatic
    fun buildRewardSchema(taskKey: String): String {
        // Uri.Builder encodes the query values, so a task key containing '&' or spaces survives a
        // later getQueryParameter.
        return Uri.Builder().scheme(REWARD_SCHEME).authority(HOST_GET_REWARD)
            .appendQueryParameter("task_key", taskKey).build().toString()
    }

    @JvmStatic
    fun buildRewardVideoSchema(taskKey: String, ritId: String): String {
        return Uri.Builder().scheme(REWARD_SCHEME).authority(HOST_START_REWARD_VIDEO)
            .appendQueryParameter("task_key", taskKey)
            .appendQueryParameter("rit_id", ritId).build().toString()
    }
}
