/*
 * Robolectric tests of WithdrawManager's withdraw flow and the WeChat token paths it takes. setUp
 * initializes TestHost's config with a key lambda that reads wxKey and an auth config that hands
 * back tokens a3/r3/o3. It also marks WeChat as installed, empties UserInfoStore, and routes
 * take_cash to record R1 and refresh_token to tokens a2/r2/o2. step() waits for the next reported
 * step and pairs it with the schema of the next started activity, and tests match that string
 * against PAGE or RESULT. takeCash() shows which token the take-cash request carried: a1 stored,
 * a2 refreshed or a3 newly authorized. Within a test the withdraws run in sequence and share the
 * store.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData;
import com.tt.luckycat.game.WithdrawManager.WithdrawStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the withdraw flow and its WeChat token paths. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * Both are regexes for step()'s output: the step name, a space, then the schema, with ".*"
     * allowing any prefix. RESULT only matches record id R1, which setUp's take_cash route
     * returns.
     */
    private static final String PAGE = "WITHDRAW_GO_PAGE_WITHDRAW .*page/withdraw",
            RESULT = "WITHDRAW_GO_PAGE_RESULT .*page/withdraw_result\\?take_cash_record_id=R1";
    /**
     * Static and read by the key lambda on each call, so setting it to "" takes effect without
     * another init.
     */
    private static String wxKey;
    private Application app;
    private UserInfoStore store;
    /**
     * Filled by the withdraw callback; step() takes the oldest entry.
     */
    private final List<WithdrawStep> steps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wxKey = "wx_test";
        TestHost.userId = 10001;
        // The auth callback answers synchronously with a3/r3/o3, which tells a fresh authorization
        // apart from the stored (a1) and refreshed (a2) tokens.
        LuckyCatToBConfigManager.getInstance().init(app, TestHost.config().setKeyConfig(() -> wxKey)
                .setAuthConfig(cb -> cb.onSuccess(tokens("a3", "r3", "o3"))));
        wechat(true);
        store = UserInfoStore.from(app);
        store.clear();
        TestHost.requests.clear();
        // The refresh answer is bare token JSON without the err_no wrapper that ok() adds; routes
        // stay across tests, so these two puts reset them each time.
        TestHost.routes.put("/take_cash/take_cash", r -> TestHost.ok(new JSONObject().put("take_cash_record_id", "R1")));
        TestHost.routes.put("/sns/oauth2/refresh_token", r -> tokens("a2", "r2", "o2").toString());
    }

    /**
     * The tokens carry expires_in 7200, so a refreshed or authorized token counts as valid on the
     * next withdraw.
     */
    private static JSONObject tokens(String access, String refresh, String openId) {
        return new JSONObject(Map.of("access_token", access, "refresh_token", refresh, "openid", openId,
                "expires_in", 7200));
    }

    /**
     * Adds or removes the com.tencent.mm package in the shadow package manager; the branches test
     * shows that without it the flow ends on the withdraw page.
     */
    private void wechat(boolean installed) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        if (installed) {
            shadowOf(app.getPackageManager()).installPackage(info);
        } else {
            shadowOf(app.getPackageManager()).removePackage(info.packageName);
        }
    }

    /** Stores tokens a1/r1/o1, the access token valid for expiresIn s (0: expired). */
    private void stored(int expiresIn) {
        store.save(new WXTokenData(0, "", "a1", expiresIn, "r1", "o1", null));
    }

    /** Runs startWithdraw; returns its step and the page it opened. */
    private String withdraw() throws Exception {
        // The amount 30 and key "tk" come back in takeCash() as cash_amount and task_key.
        WithdrawManager.INSTANCE.startWithdraw(app, 30, "tk", steps::add);
        return step();
    }

    private String step() throws Exception {
        // The step may arrive from background work, so the main looper is pumped until one is
        // reported.
        TestHost.await(() -> !steps.isEmpty());
        // This consumes the started intent, so the next step() sees only later pages; null means
        // no activity was started.
        Intent page = shadowOf(app).getNextStartedActivity();
        return steps.remove(0) + " " + (page == null ? null : page.getStringExtra("luckycat_schema"));
    }

    /** The take-cash request's "task_key cash_amount open_id access_token"; forgets the requests. */
    private String takeCash() throws Exception {
        // Only called after a withdraw that reached take-cash. Clearing requests afterwards lets a
        // later last() prove that no new refresh happened.
        JSONObject body = TestHost.last("/take_cash/take_cash").body;
        TestHost.requests.clear();
        return body.getString("task_key") + " " + body.getInt("cash_amount") + " " + body.getString("open_id")
                + " " + body.getString("access_token");
    }

    @Test
    public void fromActivityLogsInThenTakesCash() throws Exception {
        // Logged out, so the flow goes through TestHost's login, which sets userId back, before
        // take-cash; the stored token is still valid, so no refresh is made.
        TestHost.userId = 0;
        stored(7200);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WithdrawManager.INSTANCE.startWithdrawFromActivity(activity, 30, "tk", steps::add);
        assertTrue(step().matches(RESULT));
        assertNull(TestHost.last("/refresh_token"));
        assertEquals("tk 30 o1 a1", takeCash());
    }

    @Test
    public void branches() throws Exception {
        stored(7200);
        // Without WeChat, the flow shows the authorization-failed toast and opens the withdraw
        // page without calling take-cash.
        wechat(false);
        assertTrue(withdraw().matches(PAGE));
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.last("/take_cash/take_cash"));
        wechat(true);
        // an expired access token: refreshed with the refresh token, stored for the next time
        stored(0);
        // The expired a1 is refreshed with appid wx_test and refresh token r1, and the take-cash
        // request uses a2/o2.
        assertTrue(withdraw().matches(RESULT));
        TestHost.Request refresh = TestHost.last("/sns/oauth2/refresh_token");
        assertEquals("wx_test r1", refresh.param("appid") + " " + refresh.param("refresh_token"));
        assertEquals("tk 30 o2 a2", takeCash());
        // The refreshed token was stored with 7200 s, so this withdraw makes no refresh call and
        // still sends a2.
        assertTrue(withdraw().matches(RESULT));
        assertNull(TestHost.last("/sns/oauth2/refresh_token"));
        assertEquals("tk 30 o2 a2", takeCash());
        // nothing stored: the host authorizes with the app id; without one, the withdraw page
        store.clear();
        // With nothing stored, the auth config's a3/r3/o3 are used and then saved.
        assertTrue(withdraw().matches(RESULT));
        assertEquals("tk 30 o3 a3", takeCash());
        assertEquals("a3 r3", store.getAccessToken() + " " + store.getRefreshToken());
        store.clear();
        wxKey = "";
        // With an empty key the flow stops on the withdraw page before take-cash.
        assertTrue(withdraw().matches(PAGE));
        assertNull(TestHost.last("/take_cash/take_cash"));
    }

    @Test
    public void refreshErrors() throws Exception {
        List<Integer> codes = new ArrayList<>();
        WxAuthHelper.WxTokenCallback callback = new WxAuthHelper.WxTokenCallback() {
            // A success is recorded as 0, so the list shows each run's outcome in order.
            public void onSuccess(WXTokenData data) { codes.add(0); }
            public void onFailure(int errCode, String msg) { codes.add(errCode); }
        };
        // An empty body, a non-JSON body and a JSON body without refresh_token or expires_in map,
        // in order, to 90001, 90003 and 90031.
        for (String answer : new String[] {"", "<html>", "{\"access_token\":\"a\",\"openid\":\"o\"}"}) {
            TestHost.routes.put("/sns/oauth2/refresh_token", r -> answer);
            // run() is called on the test thread; idling the main looper delivers any callback it
            // posted there.
            new WxTokenRefresher("wx_test", "r1", callback).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(90001, 90003, 90031), codes);
        // in the withdraw, an answer without tokens also forgets the stored ones
        stored(0);
        assertTrue(withdraw().matches(PAGE));
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(store.getRefreshToken());
    }

    @Test
    public void takeCashErrors() throws Exception {
        stored(7200);
        // A server error is shown with the server's own err_tips as the toast, and the flow
        // returns to the withdraw page.
        TestHost.routes.put("/take_cash/take_cash", r -> TestHost.error(10020, "余额不足"));
        assertTrue(withdraw().matches(PAGE));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // A success without take_cash_record_id is treated as a failure, with the generic
        // unknown-error toast.
        TestHost.routes.put("/take_cash/take_cash", r -> TestHost.ok(new JSONObject()));
        assertTrue(withdraw().matches(PAGE));
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        // an answer that is no JSON, or none (the request threw): told too
        TestHost.routes.put("/take_cash/take_cash", r -> "<html>");
        assertTrue(withdraw().matches(PAGE));
        TestHost.routes.put("/take_cash/take_cash", r -> { throw new java.io.IOException("down"); });
        assertTrue(withdraw().matches(PAGE));
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }
}
