/*
 * Tracks the app's live activities and how many are started, so that auto tasks run each time the
 * app comes to the foreground. init registers lifecycle callbacks. Create and destroy events
 * maintain an ordered list that getTopActivity reads. Start and stop events move a counter that,
 * on the step from zero, hands off to runAfterDraw and then runAutoTasks. runAutoTasks either
 * calls TaskDispatcher.runAll at once or parks it as the SDK's pending init callback until
 * initialization succeeds.
 */
package com.tt.luckycat.game;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewTreeObserver;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.ISdkInitCallback;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ActivityTracker {

    private ActivityTracker() {
    }

    /**
     * Lazy holder: INSTANCE is built on first access to Holder, and the JVM's class initialization
     * makes that creation happen once even with concurrent callers.
     */
    public static final class Holder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();

        private Holder() {
        }

        public static ActivityTracker getInstance() {
            return INSTANCE;
        }
    }

    public static ActivityTracker getInstance() {
        return Holder.getInstance();
    }

    /**
     * Number of activities started but not yet stopped; handleActivityStop clamps it at zero.
     */
    int activityCount = 0;

    boolean hasStarted = false;

    /**
     * Set by init and read by registerForegroundCheck so the second set of lifecycle callbacks is
     * not added when these are already registered.
     */
    public volatile boolean initialized = false;

    /**
     * Activities in creation order, oldest first; entries leave on destroy.
     */
    LinkedList<Activity> activities = new LinkedList<>();

    public final void init(final Application application) {
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            private ConcurrentHashMap<String, ViewTreeObserver.OnWindowFocusChangeListener> windowFocusListeners = new ConcurrentHashMap();

            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                try {
                    // Removing first keeps at most one entry per activity and puts it at the tail.
                    activities.remove(activity);
                    activities.add(activity);
                } catch (Throwable e) {
                }
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                handleActivityStart(activity);
            }

            @Override
            public final void onActivityResumed(Activity activity) {

            }

            @Override
            public final void onActivityPaused(Activity activity) {

            }

            @Override
            public final void onActivityStopped(Activity activity) {
                handleActivityStop(activity);
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                try {
                    activities.remove(activity);
                } catch (Throwable e) {
                }
            }
        });
    }

    private void handleActivityStart(Activity activity) {
        // Example: the first activity starts with count 0, so runAfterDraw runs and count becomes
        // 1. A second start only raises it to 2. Once both stop, count is 0 and hasStarted is
        // false, so the next start runs the tasks again.
        if (activityCount <= 0) {
            activityCount = 0;
            if (!hasStarted) {
                runAfterDraw(activity);
                hasStarted = true;
            }
        }
        ++activityCount;
    }

    void runAfterDraw(Activity activity) {
        // On Android Q and later the tasks are deferred to the main thread instead of running
        // inside the start callback. Below Q they run synchronously right here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    activity.getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public final void run() {
                            runAutoTasks();
                        }
                    });
                } else {
                    // Used when the activity has no decor view yet. Returning false removes the
                    // idle handler after its one run.
                    Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public final boolean queueIdle() {
                            runAutoTasks();
                            return false;
                        }
                    });
                }
            } catch (Throwable t) {
                // A failure here is only logged, so the tasks are skipped for this foreground
                // entry.
                Logger.debug(t.toString());
            }
        } else {
            runAutoTasks();
        }
    }

    private void handleActivityStop(Activity activity) {
        // A stop with no matching start, such as for an activity already started before init,
        // would drive the count negative. The clamp keeps it at zero so the next start still
        // counts as a foreground entry.
        --activityCount;
        if (activityCount <= 0) {
            activityCount = 0;
            if (hasStarted) {
                hasStarted = false;
            }
        }
    }

    private static void noop() {
    }

    public final void registerForegroundCheck(final Application application) {
        if (initialized) {
            // already has done in activityTracker, ignore
            return;
        }
        application.registerActivityLifecycleCallbacks(new ActivityTrackerCallback(this));
    }

    public final Activity getTopActivity() {
        // Returns the most recently created activity that is not yet destroyed. That need not be
        // the resumed one.
        if (activities == null) {
            return null;
        } else if (activities.isEmpty()) {
            return null;
        } else {
            return activities.getLast();
        }
    }

    public final void runAutoTasks() {
        // There is a single pending-callback slot, so a second deferral before init finishes
        // overwrites the first. runAll then fires only once on success.
        if (!LuckyCatSdk.InstanceHolder.getInstance().initialized) {
            // defer until the SDK has finished initializing
            LuckyCatSdk.InstanceHolder.getInstance().pendingInitCallback = new ISdkInitCallback() {

                @Override
                public void onSuccess() {
                    TaskDispatcher.Holder.INSTANCE.runAll();
                }

            };
        } else {
            TaskDispatcher.Holder.INSTANCE.runAll();
        }
    }

}
