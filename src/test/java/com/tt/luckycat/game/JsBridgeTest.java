/*
 * Opens the browser fragment on a profile page inside a resumed activity and drives its JavaScript
 * bridge the way a page would. Answers and events are read back from the scripts the WebView
 * shadow records. Each test calls a bridge method by name with JSON params and a callback id, then
 * looks up the answer for that id. Answers carry code 1 on success and 0 on rejection, while the
 * render-ad answer holds its own code inside data. setUp registers a host bridge method through
 * the config, so it is reached by the same call path as the built-in ones.
 */
package com.tt.luckycat.game;

import static com.tt.luckycat.game.PageSupport.answer;
import static com.tt.luckycat.game.PageSupport.call;
import static com.tt.luckycat.game.PageSupport.events;
import static com.tt.luckycat.game.PageSupport.open;
import static com.tt.luckycat.game.PageSupport.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginInfo;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.impl.browser.RenderObject;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageSupport.class)
public class JsBridgeTest {
    private LuckyCatBrowserFragment f;
    private ActivityController<FragmentActivity> c;
    private WebView w;

    /** A method of the host's own (LuckyCatToBConfig.setJsBridgeMethods): answers the params. */
    public static class HostEcho extends LuckyCatBridgeMethod {
        @Override public String getName() { return "hostEcho"; }
        @Override public void handle(JSONObject params, XBridgeMethod.Callback callback) { success(callback, params); }
    }

    @Before
    public void setUp() {
        // Re-initialises the host config for every test. pendingLoginAnsweredOnResume initialises
        // it again with an account config added.
        LuckyCatToBConfigManager.getInstance().init(RuntimeEnvironment.getApplication(),
                TestHost.config().setJsBridgeMethods(Collections.singletonList(HostEcho.class)));
        TestHost.userId = 10001;
        PageSupport.scripts.clear();
        f = page("page/profile");
        c = open(f);
        w = f.getWebview();
    }

    private static JSONObject data(String id) {
        return answer(id).optJSONObject("data");
    }

    @Test
    public void bridgeCalls() throws Exception {
        TestHost.routes.put("task/reward", r -> TestHost.ok(new JSONObject().put("reward_amount", 30)));
        TestHost.requests.clear();
        // A missing task_key is rejected with code 0 before any request, as the single reward
        // request counted below shows.
        call(w, "luckycatGetReward", "{\"extra\":{}}", "bad");
        assertEquals(0, answer("bad").getInt("code"));
        call(w, "luckycatGetReward", "{\"task_key\":\"sign\"}", "ok");
        // The valid call is answered only after the reward route replies, hence the wait.
        TestHost.await(() -> answer("ok") != null);
        assertEquals(1, answer("ok").getInt("code"));
        assertEquals(30, data("ok").getInt("reward_amount"));
        assertEquals(1, TestHost.requests.stream().filter(r -> r.url.contains("task/reward")).count());
        assertEquals("sign", TestHost.last("task/reward").body.getString("task_key"));
        // An unknown method name is answered with code 0 rather than left unanswered.
        call(w, "luckycatNoSuchMethod", "{}", "none");
        assertEquals(0, answer("none").getInt("code"));
        call(w, "hostEcho", "{\"a\":7}", "echo");
        assertEquals(7, data("echo").getInt("a"));
    }

    @Test
    public void renderAdCodes() throws Exception {
        ViewGroup ads = f.getView().findViewById(R.id.ad_container);
        String show = "{\"view_id\":\"v1\",\"action\":\"show\",\"ad_rit\":\"901\",\"corners\":[8,8,8,8],"
                + "\"bounds\":{\"x\":0,\"y\":300,\"width\":600,\"height\":200}}";
        String destroy = "{\"view_id\":\"v1\",\"action\":\"destroy\"}";
        call(w, "luckycatRenderAd", show, "s1");
        TestHost.await(() -> answer("s1") != null);
        // Code 1 inside data: the ad was placed, adding one child to the container.
        assertEquals(1, data("s1").getInt("code"));
        assertEquals(1, ads.getChildCount());
        call(w, "luckycatRenderAd", show, "s2");
        // Showing the same view_id again while it is placed answers 4.
        assertEquals(4, data("s2").getInt("code"));
        call(w, "luckycatRenderAd", destroy, "d1");
        // Destroy answers 1 and removes the placed ad from the container.
        assertEquals(1, data("d1").getInt("code"));
        assertEquals(0, ads.getChildCount());
        // the user's dislike (a long press) removes a placed ad and answers its show again
        call(w, "luckycatRenderAd", show, "s4");
        // Runs the posted show so the ad view exists before the long press.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ads.getChildAt(0)).getChildAt(0).performLongClick();
        assertEquals(0, ads.getChildCount());
        assertEquals(1, PageSupport.scripts.stream().filter(s -> s.contains("(\"s4\"") && s.contains("\"dislike\"")).count());
        // destroyed before it is ready: the ready ad is dropped and its show never answered
        call(w, "luckycatRenderAd", show.replace("v1", "v2"), "s3");
        // Destroy is sent before the looper runs, so the show of v2 has not finished yet.
        call(w, "luckycatRenderAd", destroy.replace("v1", "v2"), "d2");
        assertEquals(1, data("d2").getInt("code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer("s3"));
        assertEquals(0, ads.getChildCount());
        // 2 (no ad) and 3 (cannot be placed) come from the ad side; the page's own checks never send these
        int[] codes = new int[2];
        RenderObject.Bounds bounds = new RenderObject.Bounds(0, 0, 600, 200);
        // An empty ad_rit is answered with code 2.
        f.renderAd(new RenderObject("v3", "show", "", bounds, new float[4]), (id, a, code) -> codes[0] = code);
        // A corners array of two values is answered with code 3.
        f.renderAd(new RenderObject("v4", "show", "901", bounds, new float[2]), (id, a, code) -> codes[1] = code);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {2, 3}, codes);
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void rewardVideoEvents() throws Exception {
        call(w, "luckycatStartRewardVideo", "{\"task_key\":\"video\",\"rit_id\":\"902\"}", "v");
        TestHost.await(() -> answer("v") != null);
        // The same task_key is sent with status 1 and then status 5, in send order.
        List<JSONObject> events = events("rewardAdVideoStatusChange");
        assertEquals(2, events.size());
        assertEquals("video", events.get(0).optJSONObject("data").optString("task_key"));
        assertEquals(1, events.get(0).optJSONObject("data").optInt("status"));
        assertEquals(5, events.get(1).optJSONObject("data").optInt("status"));
        // The host side records the ad start with the rit id from the params.
        assertTrue(TestHost.events.contains("ad_start 902"));
    }

    @Test
    public void pendingLoginAnsweredOnResume() throws Exception {
        // Keeps the host's login callback so the test can answer it after the page has already
        // been answered.
        ILoginCallback[] hostLogin = new ILoginCallback[1];
        LuckyCatToBConfigManager.getInstance().init(RuntimeEnvironment.getApplication(),
                TestHost.config().setAccountConfig(new IAccountConfig() {
                    public void login(android.app.Activity a, LoginType t, String e, ILoginCallback cb) {
                        hostLogin[0] = cb;
                    }
                    public boolean isLogin() { return TestHost.userId != 0; }
                    public long getUserId() { return TestHost.userId; }
                }));
        TestHost.userId = 0;
        call(w, "luckycatLogin", "{}", "l1");
        // A logged-out login call is not answered at once; the answer waits for the page to
        // return.
        assertNull(answer("l1"));
        c.pause().resume(); // still logged out: cancelled
        assertEquals(0, answer("l1").getInt("code"));
        assertEquals("cancel", answer("l1").getString("message"));
        call(w, "luckycatLogin", "{}", "l2");
        TestHost.userId = 10001; // logged in while the page was away
        c.pause().resume();
        assertEquals(1, answer("l2").getInt("code"));
        hostLogin[0].onSuccess(new LoginInfo()); // the late host answer is not sent again
        // Only one script carries the l2 callback id, so the answer given on resume was final.
        assertEquals(1, PageSupport.scripts.stream().filter(s -> s.contains("(\"l2\"")).count());
    }
}
