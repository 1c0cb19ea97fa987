// Stand-in for the outside app-log (analytics) SDK's AppLog (com.bytedance.applog): not the real
// library, only the members this project calls.
package com.bytedance.applog;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

/** The analytics SDK's device id: here the one the host gave the SDK through its app-log config. */
public final class AppLog {
    private AppLog() {
    }

    public static String getDid() {
        String did = LuckyCatToBConfigManager.getInstance().getDeviceId();
        return did == null ? "" : did;
    }
}
