/*
 * Forwards every call to SharePrefHelper.getInstance() and adds nothing of its own.
 */
package com.tt.luckycat.game

/** The same store as [SharePrefHelper] (same file, same keys), under the name some callers use. */
object KeyValueStore {
    @JvmStatic
    fun getInstance(): SharePrefHelper = SharePrefHelper.getInstance()
}
