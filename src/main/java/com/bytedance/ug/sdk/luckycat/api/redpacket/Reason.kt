/*
 * Only two cases exist, so callers can handle both exhaustively.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * Why the native red packet was not shown.
 */
enum class Reason {
    NO_ACTIVITY,
    DONE_BEFORE
}
