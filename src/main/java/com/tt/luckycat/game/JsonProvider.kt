/*
 * A one-method contract for anything that can hand out a JSON object on demand.
 */
package com.tt.luckycat.game

import org.json.JSONObject

/** Supplies a JSON object, or null when it has none. */
interface JsonProvider {
    fun getJson(): JSONObject?
}
