package com.tt.luckycat.game;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings are JSON shaped as {"key": {"value": "..."}}. Each getter reads value as a string and
 * parses it, so {"limit":{"value":"30"}} gives getIntValue("limit", 5) = 30.
 */
public class SettingsCache {
    private Context context;
    private static volatile SettingsCache instance = null;
    volatile String settingsJson;

    /**
     * Double-checked locking on a volatile field. Only the first call's context is used and later
     * ones are ignored.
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
        // With a null context nothing is loaded, so every lookup falls back to its default.
        if (context == null) return;

        this.context = context.getApplicationContext();

        SharePrefHelper prefHelper = SharePrefHelper.getInstance(this.context);
        String storedSettings = prefHelper.getString("init_settings", "");
        this.settingsJson = storedSettings;
    }

    /**
     * Replaces only the in-memory copy; nothing here writes it to init_settings.
     */
    public final void setSettingsJson(String json) {
        this.settingsJson = json;
    }

    private JSONArray getArrayValue(String key) {
        try {
            String value = getStringValue(key, "");
            if (TextUtils.isEmpty(value)) {
                return null;
            } else {
                // The value must itself be JSON array text, such as "[1,2]".
                JSONArray array = new JSONArray(value);
                return array;
            }
        } catch (Throwable throwable) {
            return null;
        }
    }

    private long getLongValue(String key, long defaultValue) {
        try {
            String value = getStringValue(key, "");
            String value2 = value;

            if (TextUtils.isEmpty(value2)) {
                return defaultValue;
            }

            long parsedValue = Long.valueOf(value2).longValue();
            return parsedValue;
        } catch (Throwable throwable) {
            long errorValue = 0L;
            return errorValue;
        }
    }

    private int getIntValue(String key, int defaultValue) {
        try {
            String value = getStringValue(key, "");
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            } else {
                Integer intValue = Integer.valueOf(value);
                int result = intValue.intValue();
                return result;
            }
        } catch (Throwable throwable) {
            int errorDefault = defaultValue;
            return errorDefault;
        }
    }

    private String getStringValue(String key, String defaultValue) {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue;
            } else {
                // The whole JSON is parsed on every lookup. An empty or malformed string lands in
                // the catch and returns defaultValue.
                JSONObject root = new JSONObject(this.settingsJson);
                JSONObject rootObj = root;

                if (!root.has(key)) {
                    return defaultValue;
                } else {
                    JSONObject valueObj = rootObj.optJSONObject(key);
                    if (valueObj == null) {
                        return defaultValue;
                    } else {
                        String str = valueObj.optString("value", String.valueOf(defaultValue));
                        return str;
                    }
                }
            }
        } catch (Throwable throwable) {
            String errorString = defaultValue;
            return errorString;
        }
    }

    private boolean isBigRedPacketTried() {
        SharePrefHelper prefHelper = SharePrefHelper.getInstance(this.context);
        Boolean defaultValue = Boolean.FALSE;
        boolean tried = prefHelper.getBoolean("key_had_try_show_big_red_packet", defaultValue);
        return tried;
    }
}
