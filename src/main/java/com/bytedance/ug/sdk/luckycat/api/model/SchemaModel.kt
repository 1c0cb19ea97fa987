/*
 * Builds the schema string the SDK opens for a page. The Builder collects url, page type, bar
 * flags and the encode flag, with the task page, visible bars and encoding as defaults, and build
 * freezes them into an immutable model. toSchema then either passes a non-http url through
 * unchanged or resolves the page url, taking the config manager's page for the page type when no
 * url was set, and wraps it with SchemaUtils.
 */
package com.bytedance.ug.sdk.luckycat.api.model

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.SchemaUtils

/**
 * A page (or schema) for the SDK to open; [toSchema] gives the schema string SchemaOpener opens.
 * Built with [Builder].
 */
class SchemaModel private constructor(
    val url: String?,
    val pageType: Int,
    val hideBar: Boolean,
    val hideStatusBar: Boolean,
    val needEncode: Boolean
) {

    /**
     * A url that is already a schema (not http(s), e.g. a reward schema) is the schema itself.
     * Otherwise the page url (the url, else the page of [pageType]) goes into the SDK's page
     * schema (see SchemaUtils).
     */
    fun toSchema(): String {
        if (!url.isNullOrEmpty() && !SchemaUtils.isValidUrl(url)) {
            return url
        }
        // An empty url counts as none, so setUrl("") still gets the page of pageType.
        val pageUrl = if (!url.isNullOrEmpty()) url else pageUrlOf(pageType)
        return SchemaUtils.buildPageSchema(pageUrl, hideBar, hideStatusBar, pageType, needEncode)
    }

    class Builder {
        private var url: String? = null
        private var pageType = PAGE_TYPE_TASK
        private var hideBar = false
        private var hideStatusBar = false
        private var needEncode = true

        /**
         * Each setter returns the same Builder so calls chain; a later call overwrites an earlier
         * one.
         */
        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setPageType(pageType: Int): Builder {
            this.pageType = pageType
            return this
        }

        fun setHideBar(hideBar: Boolean): Builder {
            this.hideBar = hideBar
            return this
        }

        fun setHideStatusBar(hideStatusBar: Boolean): Builder {
            this.hideStatusBar = hideStatusBar
            return this
        }

        /** Whether the page url is URL-encoded inside the schema (default true). */
        fun setNeedEncode(needEncode: Boolean): Builder {
            this.needEncode = needEncode
            return this
        }

        fun build(): SchemaModel {
            return SchemaModel(url, pageType, hideBar, hideStatusBar, needEncode)
        }
    }

    companion object {
        const val PAGE_TYPE_TASK = 0
        const val PAGE_TYPE_WITHDRAW = 9

        /** The SDK's page of a page type: baseUrl + "page/withdraw" for 9, else the task page. */
        private fun pageUrlOf(pageType: Int): String {
            val manager = LuckyCatToBConfigManager.getInstance()
            // Any page type other than 9, including unknown values, falls back to the preload url.
            return when (pageType) {
                PAGE_TYPE_WITHDRAW -> manager.getBaseUrl() + "page/withdraw"
                else -> manager.getPreloadUrl()
            }
        }
    }
}
