/*
 * isBlocked parses the URL and lets through only http or https schemes, in any letter case, that
 * have a non-empty host. Blank input and parse errors count as blocked. instance hands the object
 * itself to Java callers.
 */
package com.tt.luckycat.game

import android.net.Uri
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject

/**
 * Keeps malformed URLs away from the host's transport: only http(s) URLs with a host may go out.
 * A blocked request is answered at once with [blockedResponse].
 */
object NetworkGuard {
    const val BLOCKED_CODE = -403

    @JvmField
    val instance: NetworkGuard = this

    @JvmStatic
    fun isBlocked(url: String?): Boolean {
        // Null, empty and whitespace-only URLs are blocked before any parsing.
        if (url.isNullOrBlank()) return true
        return try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.lowercase()
            (scheme != "http" && scheme != "https") || uri.host.isNullOrEmpty()
        } catch (t: Throwable) {
            true
        }
    }

    /** Code [BLOCKED_CODE], content in the server's answer shape so callers report the failure. */
    @JvmStatic
    fun blockedResponse(): NetResponse = NetResponse(
        BLOCKED_CODE,
        JSONObject().put("err_no", BLOCKED_CODE).put("err_tips", "request blocked: not an http(s) url").toString()
    )
}
