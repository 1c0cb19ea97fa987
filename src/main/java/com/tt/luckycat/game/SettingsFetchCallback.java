/*
 * Applies one fetched settings text to every consumer in a fixed order: the SettingsManager cache,
 * the stored copy, the ad rit map and quota, the host listener, then SettingsCache. When
 * RequestWrapper drives it, all of this runs on the request's worker thread.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.json.JSONObject;

/**
 * What a settings fetch does with its answer (used by LuckyCatSdk's init and by
 * SettingsManager.fetchSettings): it becomes SettingsManager's cache, is stored as
 * "init_settings" for the next start, is told to the host's setting-update listener and to
 * SettingsCache, and feeds the ad rit map and the screen-ad quota.
 */
public final class SettingsFetchCallback implements RequestWrapper.FetchCallback {
    /**
     * The SettingsManager whose settingsCache field is overwritten on each success.
     */
    final SettingsManager settings;

    public SettingsFetchCallback(SettingsManager settings) {
        this.settings = settings;
    }

    @Override
    public final void onSuccess(String value) {
        // The cache is set before the listener and SettingsCache are told, so a listener
        // that reads settings already sees the new value.
        settings.settingsCache = value;
        // The text is cached and stored before it is parsed, so even a non-JSON answer replaces
        // the previous settings.
        KeyValueStore.getInstance().putString("init_settings", value);
        // The ad rit map and quota are fed before the host hears of the new settings.
        try {
            // A parse failure skips both the rit map and the quota update, but not the steps after
            // the catch.
            JSONObject json = new JSONObject(value);
            TaskRitMap.updateRitMap(json);
            ScreenAdQuota.updateConfig(json);
        } catch (Exception e) {
            Logger.e("pangrowth-luckycat", "settings not a JSON object", e);
        }
        LuckyCatToBConfigManager manager = LuckyCatToBConfigManager.getInstance();
        if (manager.settingUpdateListener != null) {
            manager.settingUpdateListener.onSettingUpdate(value);
        }
        // 保存settings
        SettingsCache.getInstance(manager.getAppContext()).setSettingsJson(value);
    }

    @Override
    public final void onFailure() {
        // A failure only logs; the previous cache and stored settings stay in place.
        Logger.debug("pangrowth-luckycat", "update settings failed");
    }
}
