/*
 * Drives an activity in and out of the foreground against stubbed server routes and counts the
 * requests the SDK sends each time. The two paths checked are the logged-in profit remind and red
 * packet popup, and the logged-out invite code upload. setUp registers routes, resets the
 * tracker's count and started flag, and either initialises the SDK or reinstalls the host. It then
 * waits for the invite code patterns before clearing recorded requests and events, so counts cover
 * only the test's own foreground entries. again() returns the activity to the foreground and waits
 * for any popup to close.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the auto tasks run when the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTasksTest {
    /**
     * One hour ahead, in epoch seconds. The remind route returns it and the test expects it stored
     * unchanged, so later foreground entries, all before that time, send no second remind request.
     */
    private static final long NEXT = System.currentTimeMillis() / 1000 + 3600;
    private ActivityController<Activity> activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The value is a JSON array serialised to a string. The regex accepts an ASCII or
        // full-width colon and captures the word after it, so the clip text set in
        // inviteCodeUploadedOnceUntilCleared yields AB12CD.
        TestHost.routes.put("/settings", r -> TestHost.ok(new JSONObject().put("inv_code_patterns",
                new JSONObject().put("value", new JSONArray().put("邀请码[:：]\\s*(\\w+)").toString()))));
        TestHost.routes.put("/invite/upload_code", r -> TestHost.ok(new JSONObject()));
        TestHost.routes.put("/user/profit_remind", r -> TestHost.ok(new JSONObject()
                .put("next_remind_time", NEXT).put("need_remind", true).put("title", "收益提醒")));
        TestHost.routes.put("/task/redpack_popup", r -> TestHost.ok(new JSONObject().put("is_pop", true)));
        // a new Application per test: the tracker and the manager follow it; the SDK inits once
        ActivityTracker.getInstance().activityCount = 0;
        ActivityTracker.getInstance().hasStarted = false;
        LuckyCatSdk.initApplication(app);
        // The first test runs init with the test config. Later tests find the SDK already
        // initialised and only reinstall the test host.
        if (LuckyCatSdk.getInstance().isInitialized()) {
            TestHost.install();
        } else {
            LuckyCatSdk.getInstance().init(app, TestHost.config());
        }
        // Waiting until the patterns are loaded keeps the settings answer from landing after the
        // clear below and being counted in a test.
        TestHost.await(() -> !SettingsManager.getInstance().getInviteCodePatterns().isEmpty());
        TestHost.requests.clear();
        TestHost.events.clear();
        activity = Robolectric.buildActivity(Activity.class);
    }

    private static int count(String path) {
        // Matches on the path suffix only, so the host part and query parameters do not affect the
        // count.
        return (int) TestHost.requests.stream().filter(r -> Uri.parse(r.url).getPath().endsWith(path)).count();
    }

    private void again() throws InterruptedException {
        // A full background and return cycle, which is what starts the foreground tasks again.
        activity.pause().stop().restart().resume();
        TestHost.await(() -> !PopupManager.getInstance().popupShowing);
    }

    private static void popupAgo(long ms) throws Exception {
        Field last = PopupManager.class.getDeclaredField("lastPopupTime");
        last.setAccessible(true);
        // Moves lastPopupTime to ms before now. With 58 000 the next entry is still inside the
        // minute and asks nothing; with 60 000 it asks for the popup again.
        last.set(PopupManager.getInstance(), System.currentTimeMillis() - ms);
    }

    @Test
    public void loggedInRemindAndPopup() throws Exception {
        TestHost.userId = 10001;
        activity.setup();
        // Both the remind dialog and the popup's show event must appear before checking, since
        // either can arrive first.
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && TestHost.events.contains("monitor native_red_packet_show"));
        assertEquals("收益提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(NEXT, SettingsManager.getNextProfitRemindTime());
        // before the next remind time and within the minute: nothing is asked again
        again();
        popupAgo(58_000);
        again();
        popupAgo(60_000);
        again();
        // Two popup requests in all (the setup and the entry after 60 s), one remind request
        // because NEXT has not passed, and no upload because no clip was set.
        TestHost.await(() -> count("/task/redpack_popup") == 2);
        assertEquals(2, count("/task/redpack_popup"));
        assertEquals(1, count("/user/profit_remind"));
        assertEquals(0, count("/invite/upload_code"));
    }

    @Test
    public void inviteCodeUploadedOnceUntilCleared() throws Exception {
        TestHost.userId = 0;
        // Debug mode makes the DebugConfig log line asserted below appear.
        LuckyCatSdk.setDebugMode(true);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "复制邀请码：AB12CD 打开应用"));
        activity.setup();
        TestHost.await(SettingsManager::hasUploadedInviteCode);
        assertEquals("AB12CD", TestHost.last("/invite/upload_code").body.getString("invite_code"));
        assertEquals("AB12CD", SettingsManager.getCachedInviteCode());
        assertTrue(ShadowLog.getLogsForTag("DebugConfig").stream().anyMatch(l -> l.msg.equals("invite code uploaded: AB12CD")));
        // A foreground entry after the upload sends no new upload; the final count of two includes
        // only the upload after the account change.
        again();
        // An account change clears both the uploaded flag and the cached code, so the next
        // foreground entry reads the clip and uploads again.
        LuckyCatSdk.onAccountChanged(true);
        assertFalse(SettingsManager.hasUploadedInviteCode());
        assertEquals("", SettingsManager.getCachedInviteCode());
        again();
        TestHost.await(() -> count("/invite/upload_code") == 2 && SettingsManager.hasUploadedInviteCode());
        assertEquals(2, count("/invite/upload_code"));
        // With user id 0, neither the remind route nor the popup route is asked.
        assertEquals(0, count("/user/profit_remind") + count("/task/redpack_popup"));
    }
}
