/*
 * Serves settings from a JSON string cached in KeyValueStore under init_settings, loaded once when
 * the singleton is built. fetchSettings starts a background request through TaskExecutor unless
 * the extra config's enable_init_settings is false. The getters reparse the cached string on each
 * call. Each setting is expected as an object whose value field holds the setting as a string. The
 * static helpers read separate KeyValueStore flags and values with false, empty or zero defaults.
 */
package com.tt.luckycat.game;

import android.text.TextUtils;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsManager {

    public static final String INV_CODE_PATTERNS_KEY = "inv_code_patterns";

    private SettingsManager() {
    }

    public static final class Holder {
        private static SettingsManager INSTANCE = new SettingsManager();

        private Holder() {
        }

        public static SettingsManager getInstance() {
            return INSTANCE;
        }
    }

    public static SettingsManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * Volatile so that a replacement string written on another thread is seen by readers; every
     * getter parses whatever string is current.
     */
    volatile String settingsCache = KeyValueStore.getInstance().getString("init_settings", "");

    public final void fetchSettings() {
        LuckyCatToBConfigManager manager = LuckyCatToBConfigManager.getInstance();
        // Defaults to sending the request when the manager, the extra config or the key is absent.
        boolean needRequest = true;
        if (manager != null) {
            JSONObject extra = manager.getExtraConfig();
            if (extra != null) {
                needRequest = extra.optBoolean("enable_init_settings", true);
            }
        }
        if (!needRequest) {
            return;
        }
        TaskExecutor.execute(new RequestWrapper(new SettingsFetchCallback(this)));
    }

    /**
     * The setting's value string must itself be JSON array text. An empty value or unparsable text
     * gives null.
     */
    private JSONArray getArray(String key) {
        try {
            String json = getString(key, "");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return new JSONArray(json);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * An empty value returns defaultValue, while text that fails to parse as a long returns 0.
     */
    private long getLong(String key, long defaultValue) {
        try {
            String value = getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return Long.valueOf(value);
        } catch (Throwable t) {
            return 0;
        }
    }

    private int getInt(String key, int defaultValue) {
        try {
            String value = getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return Integer.valueOf(value);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Example: with settingsCache {"inv_code_patterns":{"value":"[\"a\"]"}},
     * getString("inv_code_patterns", "") returns [\"a\"] as text. A blank key, invalid cache JSON,
     * a missing key or a non-object entry all return defaultValue.
     */
    private String getString(String key, String defaultValue) {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue;
            }
            JSONObject object = new JSONObject(settingsCache);
            if (!object.has(key)) {
                return defaultValue;
            }
            JSONObject innerObject = object.optJSONObject(key);
            if (innerObject == null) {
                return defaultValue;
            }
            return innerObject.optString("value", String.valueOf(defaultValue));
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    private static boolean hasTriedShowBigRedPacket() {
        return KeyValueStore.getInstance().getBoolean("key_had_try_show_big_red_packet", Boolean.FALSE);
    }

    public static boolean hasUploadedInviteCode() {
        return KeyValueStore.getInstance().getBoolean("key_had_upload_invite_code", Boolean.FALSE);
    }

    public final List<String> getInviteCodePatterns() {
        List list = new ArrayList();
        try {
            // Parsing up front makes an invalid cache throw into the outer catch, giving an empty
            // list.
            new JSONObject(settingsCache);
            JSONArray array = getArray(INV_CODE_PATTERNS_KEY);
            if (array == null || array.length() == 0) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    String pattern = array.optString(i);
                    // Empty pattern entries are skipped, so the list holds only non-empty strings.
                    if (!TextUtils.isEmpty(pattern)) {
                        list.add(pattern);
                    }
                } catch (Throwable e) {
                }
            }
            return list;
        } catch (Throwable t) {
            return list;
        }
    }

    public static String getCachedInviteCode() {
        return KeyValueStore.getInstance().getString("key_invite_code_cache", "");
    }


    public static long getNextProfitRemindTime() {
        return KeyValueStore.getInstance().getLong("key_next_profit_remind_time", 0);
    }
}
