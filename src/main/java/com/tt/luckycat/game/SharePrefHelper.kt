/*
 * Process-wide singleton over one SharedPreferences file. Every accessor first resolves the bound
 * context through prefs(), which falls back to the config manager's app context and keeps it.
 * Writes use apply(), so later reads see them at once and the disk write happens in the
 * background.
 */
package com.tt.luckycat.game

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/**
 * The SDK's one key-value store (one SharedPreferences file; [KeyValueStore] is the same store).
 * It binds to the first context it is given, or to the config manager's app context, so it can be
 * used only once the host has called LuckyCatSdk.init (or passed a context).
 */
class SharePrefHelper private constructor() {

    @Volatile
    private var context: Context? = null

    private fun prefs(): SharedPreferences {
        // An app context found here is kept for later calls; with neither context, every accessor
        // throws IllegalStateException.
        val ctx = context ?: LuckyCatToBConfigManager.getInstance().appContext?.also { context = it }
            ?: throw IllegalStateException("luckycat store used before LuckyCatSdk.init")
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs().getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = prefs().getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs().edit().putLong(key, value).apply()

    /**
     * A stored null is replaced by defaultValue, so the result is never null.
     */
    fun getString(key: String, defaultValue: String): String = prefs().getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String) = prefs().edit().putString(key, value).apply()

    /** A missing or unparsable entry gives [defaultValue]. */
    fun getJSONObject(key: String, defaultValue: JSONObject): JSONObject {
        val text = prefs().getString(key, null) ?: return defaultValue
        return try {
            // On a parse failure the caller's own defaultValue object is returned, not a copy.
            JSONObject(text)
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun putJSONObject(key: String, value: JSONObject) = putString(key, value.toString())

    companion object {
        const val PREFS_NAME = "luckycat_sdk_prefs"

        private val instance = SharePrefHelper()

        @JvmStatic
        fun getInstance(): SharePrefHelper = instance

        @JvmStatic
        fun getInstance(context: Context?): SharePrefHelper {
            // The first non-null context wins and later ones are ignored; its application context
            // is kept, so an activity passed here is not held.
            if (instance.context == null && context != null) {
                instance.context = context.applicationContext ?: context
            }
            return instance
        }
    }
}
