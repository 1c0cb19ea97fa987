/*
 * A JsonProvider that supplies no data, since getJson returns null.
 */
package com.tt.luckycat.game;

import org.json.JSONObject;

public final class EmptyJsonProvider implements JsonProvider {
    @Override
    public final JSONObject getJson() {
        return null;
    }
}
