/*
 * Keeps at most one spare WebView. start stores the host switch in precreateEnabler and, when it
 * is on, posts precreate to the main thread. createWebView later hands the spare to the first page
 * that asks. Both are synchronized on the class, so the spare is built once and handed out once.
 */
package com.tt.luckycat.game;

import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.json.JSONObject;

/**
 * WebView pre-creation. When the host's extra config sets "enable_webview_precreate" true,
 * start() builds one task-page WebView on the main thread ahead of time; the page fragment then
 * takes it through createWebView() instead of building its own. precreateEnabler holds the
 * switch (the page reports it as is_precreate).
 */
public final class ServiceStarter {
    /**
     * Shared flag instance, written on every start, so it follows the latest extra config.
     */
    public static final BooleanFlag precreateEnabler = BooleanFlag.getInstance();

    private static WebView precreatedWebView;

    private ServiceStarter() {
    }

    public static void start(final Application application) {
        JSONObject extra = LuckyCatToBConfigManager.getInstance().getExtraConfig();
        // No extra config, or no such key, turns the switch off.
        precreateEnabler.setEnabled(extra != null && extra.optBoolean("enable_webview_precreate", false));
        if (!precreateEnabler.isEnabled()) {
            return;
        }
        // The WebView is built on the main thread, whichever thread called start.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                precreate(application);
            }
        });
    }

    public static boolean isEnabled() {
        return precreateEnabler.isEnabled();
    }

    /**
     * Hands out the pre-created WebView once, moved onto the caller's context; null when there is
     * none (not enabled, not built yet, or already taken), and the caller builds its own.
     */
    public static synchronized WebView createWebView(Context context) {
        WebView webView = precreatedWebView;
        // Clearing the field before returning means the same WebView is never given to two pages.
        precreatedWebView = null;
        // The spare was built on a MutableContextWrapper around the application, so swapping the
        // base context moves it onto the caller's context, such as the page's activity.
        if (webView != null && context != null && webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        }
        return webView;
    }

    private static synchronized void precreate(Application application) {
        // A second precreate while a spare is waiting does nothing.
        if (precreatedWebView != null) {
            return;
        }
        try {
            precreatedWebView = new LuckycatWebView(new MutableContextWrapper(application));
        } catch (Throwable t) {
            Logger.e("pangrowth-luckycat", "webview precreate failed", t);
        }
    }
}
