/*
 * Immutable value pairing a key with a file path and a cache time.
 */
package com.tt.luckycat.game

data class HtmlCacheRecord constructor(
    val key: String,
    val filePath: String,
    val cacheTime: Long
)
