/*
 * Drives the example host app end to end under Robolectric against a local RewardServer and prints
 * each stage. startServer runs before the application object is built, so the system property it
 * sets is what HostApplication.server() reads when the SDK is configured. run waits for the
 * settings to arrive, then builds HostActivity and finds the WebView it loaded. It then waits for
 * the task page to land in HtmlCache and brackets a one-time task update with two balance queries.
 * Every asynchronous answer is captured in an AtomicReference and polled by await, which keeps
 * draining the main looper so that callbacks posted there can run.
 */
package com.example.luckycathost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback;
import com.bytedance.ug.sdk.luckycat.api.custom_task.AutoRewardResult;
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager;
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateOneTimeTaskCallback;
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra;
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus;
import com.example.luckycatserver.RewardServer;
import com.tt.luckycat.game.HtmlCache;
import com.tt.luckycat.game.LuckyCatSdk;
import com.tt.luckycat.game.ScreenAdQuota;
import com.tt.luckycat.game.SettingsManager;
import com.tt.luckycat.game.TaskRitMap;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example host against the stand-in server and prints what the SDK did: its init, the task page, and a
 * custom task updated and rewarded. Not a test of the suite (the name doesn't end in Test); run it with
 * {@code mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ExampleRun {

    /**
     * Shared by the class-level setup and teardown and by run. The address is always read back
     * from baseUrl(), both for the property and for the URLs run builds, so no host or port is
     * written into this class.
     */
    private static RewardServer server;

    /** Before the application is created: its network config reads the server address from the setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new RewardServer(0);
        server.start();
        // Without this property HostApplication.server() falls back to its default address, and
        // every SDK request would miss this server.
        System.setProperty("luckycat.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all test methods of the class, so the server lives through the whole of
        // run.
        server.stop();
    }

    @Test
    public void run() throws Exception {
        print("server", server.baseUrl());
        // the rit map and the screen-ad quota take the settings first, then the host's listener hears of them
        await("the settings", () -> HostApplication.settings != null && ScreenAdQuota.getScreenShowProbability() >= 0);
        // events is a CopyOnWriteArrayList, so its string form is built from a snapshot even if
        // SDK threads keep appending while it prints.
        print("init", "initialized=" + LuckyCatSdk.getInstance().isInitialized() + ", events "
                + HostApplication.events);
        print("settings", "rit task_key_screen=" + TaskRitMap.getRitId("task_key_screen") + " task_key_banner="
                + TaskRitMap.getRitId("task_key_banner") + ", screen ad probability="
                + ScreenAdQuota.getScreenShowProbability() + ", invite code patterns="
                + SettingsManager.Holder.getInstance().getInviteCodePatterns());

        // setup() takes the activity through create, start and resume, so HostActivity.onCreate
        // has already committed the task tab. Idling the main looper then runs whatever was posted
        // before the view tree is searched.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is found by walking the container's view tree because the fragment creates
        // it and no id for it is known here. If none is found, url stays null and "null" is
        // printed.
        WebView webView = findWebView(activity.findViewById(HostActivity.CONTAINER_ID));
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        print("page", "WebView loaded " + url);
        // A non-null answer from interceptRequest for the task page URL is the sign that the cache
        // holds the page. The loop therefore waits for background preloading instead of sleeping a
        // fixed time.
        await("the page preload", () -> HtmlCache.INSTANCE.interceptRequest(server.baseUrl()
                + "/luckycat/open_fission_falcon/page/task") != null);
        print("page", "task page HTML preloaded and cached (holds _luckycat_preload_success)");

        // Balances are read before and after the update, so a reward granted by the task shows as
        // the difference between the two prints. Values of -1 mean the query failed.
        int[] before = balance();
        print("reward", "before: gold=" + before[0] + " cash=" + before[1]);
        AtomicReference<String> result = new AtomicReference<>();
        // The callback sets result on both success and failure, so the await below ends either
        // way. A failure is printed with its code and message instead of being thrown.
        CustomTaskManager.INSTANCE.updateOneTimeTaskDone("daily_read", false, new IUpdateOneTimeTaskCallback() {
            @Override
            public void onSuccess(TaskStatus status, AutoRewardResult reward) {
                // A null getTaskReward() prints "none" with the result's code; otherwise it prints
                // the reward type and amount, e.g. a type followed by "+100".
                result.set("status_code=" + status.getStatusCode() + " progress=" + status.getCurrent() + "/"
                        + status.getTarget() + ", auto reward " + (reward.getTaskReward() == null
                        ? "none (code " + reward.getCode() + ")"
                        : reward.getTaskReward().getRewardType() + " +" + reward.getTaskReward().getRewardAmount()));
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                result.set("failed " + errCode + " " + errMsg);
            }
        }, 1, new TaskExtra(TaskExtra.CALLBACK_REWARD_TYPE_NONE, 0, 0, "", "", null));
        await("the task update", () -> result.get() != null);
        print("task", "daily_read updated: " + result.get());
        int[] after = balance();
        print("reward", "after: gold=" + after[0] + " cash=" + after[1]);
    }

    /** {gold, cash} as LuckyCatSdk.queryCurrentReward answers them. */
    private static int[] balance() throws Exception {
        // Uses the same capture-and-poll pattern as the task update: the answer may come on
        // another thread or through the main looper, and await drains the looper while it waits.
        AtomicReference<int[]> answer = new AtomicReference<>();
        LuckyCatSdk.queryCurrentReward(new IGetRewardOneTimeCallback() {
            @Override
            public void onSuccess(int gold, int cash) {
                answer.set(new int[] {gold, cash});
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failure becomes {-1, -1} instead of an exception, so run still prints both
                // balances.
                answer.set(new int[] {-1, -1});
            }
        });
        await("the balance", () -> answer.get() != null);
        return answer.get();
    }

    /** Idles the main looper until [done], background work running meanwhile; at most 10 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 000 ms after the first call. The condition is checked before the
        // deadline, so a condition that is already true returns at once without idling.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling runs the tasks already posted to the main looper. The 20 ms sleep lets other
            // threads post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search in child order that returns the first WebView found. It returns null when
     * view is null or the tree holds none, since instanceof is false for null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(String step, String what) {
        // %-9s pads the step name to nine columns so the messages line up. A longer name such as
        // "the settings" would push its text to the right.
        System.out.println(String.format("[example] %-9s%s", step, what));
    }
}
