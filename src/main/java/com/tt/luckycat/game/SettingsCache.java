/*
 * Caches a settings JSON string and reads typed values from it. The string is loaded from
 * preferences under init_settings and can be replaced with setSettingsJson. Each setting is an
 * object stored under its key, whose value field holds the text. getStringValue parses the whole
 * string on every call, and the int, long and array readers convert that text. Each reader catches
 * parse errors instead of throwing.
 */
package com.tt.luckycat.game;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsCache {
    private Context context;
    private static volatile SettingsCache instance = null;
    volatile String settingsJson;

    /**
     * Double-checked locking on the volatile field creates one cache. Only the first call's
     * context is used; later calls ignore their argument.
     */
    public static SettingsCache getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsCache.class) {
                if (instance == null) {
                    instance = new SettingsCache(context);
                }
            }
        }
        return instance;
    }

    private SettingsCache(Context context) {
        // A null context leaves context and settingsJson null.
        if (context == null) return;

        this.context = context.getApplicationContext();

        this.settingsJson = SharePrefHelper.getInstance(this.context).getString("init_settings", "");
    }

    public final void setSettingsJson(String json) {
        this.settingsJson = json;
    }

    private JSONArray getArrayValue(String key) {
        try {
            String value = getStringValue(key, "");
            if (TextUtils.isEmpty(value)) {
                return null;
            } else {
                // Text that is not a JSON array throws here and yields null, as a missing key
                // does.
                return new JSONArray(value);
            }
        } catch (Throwable throwable) {
            return null;
        }
    }

    private long getLongValue(String key, long defaultValue) {
        try {
            String value = getStringValue(key, "");

            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }

            // Text that is not a whole number, such as "1.5", throws and lands in the catch below.
            return Long.valueOf(value);
        } catch (Throwable throwable) {
            return 0L;
        }
    }

    private int getIntValue(String key, int defaultValue) {
        try {
            String value = getStringValue(key, "");
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            } else {
                // Text such as "abc" throws here and the catch returns defaultValue.
                return Integer.valueOf(value);
            }
        } catch (Throwable throwable) {
            return defaultValue;
        }
    }

    private String getStringValue(String key, String defaultValue) {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue;
            } else {
                JSONObject root = new JSONObject(this.settingsJson);

                if (!root.has(key)) {
                    return defaultValue;
                } else {
                    JSONObject valueObj = root.optJSONObject(key);
                    if (valueObj == null) {
                        return defaultValue;
                    } else {
                        // For example, {"limit":{"value":"5"}} gives "5" for limit, while
                        // {"limit":5} gives the default because that entry is not an object.
                        return valueObj.optString("value", String.valueOf(defaultValue));
                    }
                }
            }
        } catch (Throwable throwable) {
            return defaultValue;
        }
    }

    private boolean isBigRedPacketTried() {
        return SharePrefHelper.getInstance(this.context).getBoolean("key_had_try_show_big_red_packet", Boolean.FALSE);
    }
}
