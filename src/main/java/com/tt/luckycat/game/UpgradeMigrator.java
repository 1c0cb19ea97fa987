/*
 * Copies every entry of the legacy preferences file into SharePrefHelper's preferences under the
 * same key, then empties the legacy file. A lazily created single instance is reached through
 * Holder. migrate needs the config manager's app context and throws when it is not yet set. Keys
 * the new store already holds keep their current value, and the legacy value is lost with the
 * clear.
 */
package com.tt.luckycat.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import java.util.Map;
import java.util.Set;

/**
 * One-time move of the history data into the SDK's one store: the entries of the former separate
 * key-value file (KeyValueStore's, before it became SharePrefHelper's store) are copied in where
 * the store has no value yet, and the old file is cleared.
 */
public final class UpgradeMigrator {
    static final String LEGACY_PREFS_NAME = "luckycat_key_value_store";

    private UpgradeMigrator() {
    }

    public static final class Holder {
        /**
         * Created when Holder is first used, since the JVM initialises nested classes on demand.
         */
        private static final UpgradeMigrator INSTANCE = new UpgradeMigrator();

        private Holder() {
        }

        public static UpgradeMigrator getInstance() {
            return INSTANCE;
        }
    }

    public final void migrate() {
        Context context = LuckyCatToBConfigManager.getInstance().getAppContext();
        if (context == null) {
            throw new IllegalStateException("luckycat migration before init");
        }
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> entries = legacy.getAll();
        // An empty legacy file returns early, so calls after a completed migration do nothing.
        if (entries.isEmpty()) {
            return;
        }
        SharedPreferences store = context.getSharedPreferences(SharePrefHelper.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        int moved = 0;
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            if (store.contains(entry.getKey())) {
                continue;
            }
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                // Integers are widened and stored as longs, so readers must use getLong for these
                // keys; {a=1} ends as a=1L.
                editor.putLong(entry.getKey(), ((Integer) value).longValue());
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Set) {
                @SuppressWarnings("unchecked")
                Set<String> set = (Set<String>) value;
                editor.putStringSet(entry.getKey(), set);
            } else {
                // Other value types are neither copied nor counted, yet they are still lost when
                // the legacy file is cleared.
                continue;
            }
            moved++;
        }
        // The store is committed before the legacy file is cleared. A failure between the two
        // leaves the legacy entries for another run, and contains() then skips those already
        // copied.
        editor.commit();
        legacy.edit().clear().commit();
        Logger.d("pangrowth-luckycat", "migrated " + moved + " history entries");
    }
}
