/*
 * Routes a schema either to the SDK's own browser or to the host, using SchemaUtils to recognise
 * the page schema and http(s) URLs. The resolve helpers turn a page schema into its page url and a
 * relative path into an absolute URL. The toast helper builds the reward toast text from a reward
 * answer. App context, base URL and coin alias all come from LuckyCatToBConfigManager.
 */
package com.tt.luckycat.game

import android.content.Context
import android.net.Uri
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener
import org.json.JSONObject

/**
 * Opens schemas: the SDK's page schema and http(s) URLs in [LuckyCatBrowserActivity], any other
 * schema through the host's openSchema. Also resolves what the browser fragment is given.
 */
object SchemaOpener {

    /** Query parameter that marks a page whose WebView keeps running in the background. */
    const val PARAM_KEEP_ALIVE = "keep_alive"

    @JvmStatic
    fun openSchema(context: Context?, schema: String?): Boolean {
        // Same routing, with no exposure listener.
        return openSchema(context, schema, null)
    }

    /**
     * [listener] hears of the SDK page once its activity is created; a schema the host opens
     * has no view of the SDK to expose, so the listener is not called then. Without a context
     * the app context is used.
     */
    @JvmStatic
    fun openSchema(context: Context?, schema: String?, listener: IViewExposedListener?): Boolean {
        val ctx = context ?: LuckyCatToBConfigManager.getInstance().getAppContext()
        // With no schema, or with neither a context nor an app context, nothing is opened and
        // false is returned.
        if (schema.isNullOrEmpty() || ctx == null) {
            return false
        }
        if (SchemaUtils.isSchemeValid(schema) || SchemaUtils.isSchemaUrl(schema)) {
            LuckyCatBrowserActivity.start(ctx, schema, listener)
            return true
        }
        return LuckyCatToBConfigManager.getInstance().openSchema(ctx, schema)
    }

    /** The page url of the SDK's page schema; anything else is returned as it is. */
    @JvmStatic
    fun resolveSchema(schema: String?): String? {
        if (SchemaUtils.isSchemeValid(schema)) {
            return SchemaUtils.getPageUrl(schema)
        }
        return schema
    }

    /** A relative page path such as "page/task" is made absolute on the page base URL. */
    @JvmStatic
    fun resolveUrl(url: String?): String? {
        // Null, empty and any text with a scheme separator come back unchanged; "/page/task" and
        // "page/task" both become the base URL followed by "page/task".
        if (url.isNullOrEmpty() || url.contains("://")) {
            return url
        }
        return LuckyCatToBConfigManager.getInstance().getBaseUrl() + url.removePrefix("/")
    }

    @JvmStatic
    fun isKeepAliveUrl(url: String?): Boolean =
        SchemaUtils.isValidUrl(url) && Uri.parse(url).getQueryParameter(PARAM_KEEP_ALIVE) == "1"

    /**
     * The toast for a granted reward: the answer's "toast" text, else "+amount" with the coin
     * alias ("金币" by default) for gold, or "+yuan元" for rmb/cash amounts (in cents). Null when
     * there is nothing to show.
     */
    @JvmStatic
    fun parseToastContent(data: JSONObject?): ToastContent? {
        if (data == null) {
            return null
        }
        val toast = data.optString("toast")
        // A non-empty toast text wins over the amount.
        if (toast.isNotEmpty()) {
            return ToastContent(toast)
        }
        val amount = data.optInt("reward_amount")
        // With no toast text, a missing or non-positive amount means no toast.
        if (amount <= 0) {
            return null
        }
        // Any reward_type other than rmb or cash, including a missing one, is shown as coins.
        // Example: type "gold", amount 100 and no alias give "+100金币".
        val text = when (data.optString("reward_type")) {
            "rmb", "cash" -> "+" + formatAmount(amount) + "元"
            else -> {
                val alias = LuckyCatToBConfigManager.getInstance().getCoinAlias()
                "+" + amount + if (alias.isNullOrEmpty()) "金币" else alias
            }
        }
        return ToastContent(text)
    }
}
