/*
 * Keeps the tracker's activity list in step with the lifecycle and, on resume, optionally runs the
 * tracker's after-draw work. Only create, resume and destroy do anything; the other callbacks are
 * empty.
 */
package com.tt.luckycat.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.json.JSONObject;

/**
 * The foreground check registered when the host did not call LuckyCatSdk.initApplication (so
 * ActivityTracker.init never ran): it keeps the tracker's activity list for getTopActivity and,
 * while the host's extra config sets "auto_check_foreground" true, runs the auto tasks on every
 * resume. No start/stop counting.
 */
public final class ActivityTrackerCallback implements Application.ActivityLifecycleCallbacks {
    final ActivityTracker tracker;

    public ActivityTrackerCallback(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Remove then add keeps each activity in the list once and puts the newest at the end; any
        // error from the list is swallowed, so this callback never throws into the framework.
        try {
            tracker.activities.remove(activity);
            tracker.activities.add(activity);
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // The check is off by default: it runs only when the manager and its extra config exist
        // and the flag is true; the flag is read on every resume, so a config change applies from
        // the next resume.
        boolean needCheck = false;
        LuckyCatToBConfigManager manager = LuckyCatToBConfigManager.getInstance();
        if (manager != null) {
            JSONObject extra = manager.getExtraConfig();
            if (extra != null) {
                needCheck = extra.optBoolean("auto_check_foreground", false);
            }
        }
        if (needCheck) {
            tracker.runAfterDraw(activity);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        try {
            tracker.activities.remove(activity);
        } catch (Throwable e) {
        }
    }
}
