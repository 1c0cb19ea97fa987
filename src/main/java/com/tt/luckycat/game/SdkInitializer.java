/*
 * Eager singleton whose init binds SharePrefHelper to the application before anything else reads
 * the store, then copies the config manager's debug flag into Logger.
 */
package com.tt.luckycat.game;

import android.app.Application;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

/**
 * First step of LuckyCatSdk.init after the config manager: binds the SDK's store to the host
 * application and applies the host's debug flag to the log.
 */
public final class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public final void init(Application application) {
        // Called for its binding side effect; the returned helper is not needed here.
        SharePrefHelper.getInstance(application);
        Logger.setDebugEnabled(LuckyCatToBConfigManager.getInstance().isDebug());
        Logger.d("pangrowth-luckycat", "sdk initializer done, debug=" + Logger.getDebugEnabled());
    }
}
