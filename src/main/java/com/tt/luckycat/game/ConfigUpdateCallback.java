/*
 * Forwards a device id found by ConfigUpdateManager polling to LuckyCatSdk.onDeviceIdUpdate, so
 * the SDK can finish its deferred setup.
 */
package com.tt.luckycat.game;

public final class ConfigUpdateCallback implements ConfigUpdateManager.ConfigUpdateListener {
    final LuckyCatSdk outer;

    public ConfigUpdateCallback(LuckyCatSdk outer) {
        this.outer = outer;
    }

    @Override
    public final void onConfigUpdate(String deviceId) {
        this.outer.onDeviceIdUpdate(deviceId);
    }
}
