/*
 * Test support for the page tests. A Robolectric WebView shadow records every evaluated script,
 * and helpers build the browser fragment for a URL and attach it to a resumed activity. call
 * invokes the LuckyCatBridge JavaScript interface directly. answer and events find the SDK's
 * replies by scanning the recorded scripts for a function call with the given first argument and
 * parsing the JSON after it. scripts is static and never cleared here, so tests clear it
 * themselves.
 */
package com.tt.luckycat.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bytedance.sdk.bytebridge.web.conduct.JsBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page side of the page tests: a WebView shadow keeping every script the SDK evaluates (the
 * bridge's answers and events), the page's bridge calls, and the fragment in a resumed activity.
 */
@Implements(WebView.class)
public class PageSupport extends ShadowWebView {
    /**
     * Copy-on-write, so a scan in sent is not disturbed by scripts added at the same time.
     */
    static final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        // Still hands the script to the shadow so its own handling of the call is kept.
        super.evaluateJavascript(script, callback);
    }

    static LuckyCatBrowserFragment page(String url) {
        LuckyCatBrowserFragment fragment = new LuckyCatBrowserFragment();
        Bundle args = new Bundle();
        args.putString("bundle_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    static ActivityController<FragmentActivity> open(Fragment fragment) {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously; the idle then runs what its start-up
        // posted to the main looper.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** What the page does: LuckyCatBridge.call(name, params, callbackId). */
    static void call(WebView webView, String name, String params, String id) {
        ((JsBridge.PageInterface) shadowOf(webView).getJavascriptInterface("LuckyCatBridge")).call(name, params, id);
    }

    /** The answer to call id, or null while there is none. */
    static JSONObject answer(String id) {
        List<JSONObject> found = sent("luckycatBridgeCallback(", id);
        // The first match wins, so a second answer with the same id is not seen here; tests count
        // scripts directly to catch that.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The params of each event sent, in order. */
    static List<JSONObject> events(String name) {
        return sent("luckycatBridgeEvent(", name);
    }

    private static List<JSONObject> sent(String function, String first) {
        // For example, answer("ok") looks for luckycatBridgeCallback("ok", with quote adding the
        // JSON double quotes and escapes.
        String head = function + JSONObject.quote(first) + ", ";
        List<JSONObject> found = new ArrayList<>();
        for (String s : scripts) {
            int i = s.indexOf(head);
            if (i >= 0) {
                try {
                    // Takes everything after the head up to the last character, dropping the
                    // closing parenthesis. A script with more after the JSON fails to parse and
                    // fails the test.
                    found.add(new JSONObject(s.substring(i + head.length(), s.length() - 1)));
                } catch (Exception e) {
                    throw new AssertionError(s, e);
                }
            }
        }
        return found;
    }
}
