/*
 * Answers two WeChat questions for the withdraw flow from one process-wide instance: the installed
 * check asks the package manager for the WeChat package, and the app id comes from the config
 * manager.
 */
package com.bytedance.ug.sdk.luckycat.impl.wxauth;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

/**
 * What the withdraw flow needs to know about WeChat on this device: whether the app is installed
 * and the host's WeChat app id.
 */
public final class WXAuth {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private static volatile WXAuth sInstance;

    private final Context context;

    private WXAuth(Context context) {
        Context app = context.getApplicationContext();
        // Keeps the application context when there is one, so the singleton does not hold an
        // activity; otherwise the given context is kept.
        this.context = app != null ? app : context;
    }

    public static WXAuth getInstance(Context context) {
        // Double-checked locking on a volatile field; only the first caller's context is ever
        // used.
        if (sInstance == null) {
            synchronized (WXAuth.class) {
                if (sInstance == null) {
                    sInstance = new WXAuth(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isWxInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The host's WeChat app id (its key config's WeiXin key); "" when it has none. */
    public String getAppId() {
        return LuckyCatToBConfigManager.getInstance().getWeiXinKey();
    }
}
