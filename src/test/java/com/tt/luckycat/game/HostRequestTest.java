/*
 * Calls the SDK's static and instance request entry points against routes registered per test.
 * Each test checks both what the callback receives and what request reached the test host. One
 * Result object serves every callback interface: it records data or the error code and message,
 * the number of calls, and whether it ran on the main looper. Its await demands exactly one call
 * on the main thread. setUp reinstalls the host and clears all routes, so any path a test does not
 * register, such as user info in failures, answers 404.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;

import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** LuckyCatSdk's host request API against the test host's routes. */
@RunWith(RobolectricTestRunner.class)
public class HostRequestTest {

    /** One callback for every request kind: the data (or gold/cash) or the error, and its thread. */
    static final class Result implements IRequestNetworkCallback, IGetUserInfoCallback, IGetRewardCallback,
            IGetRewardOneTimeCallback {
        /**
         * The fields are volatile so the polling in await sees values written by the callback.
         */
        volatile JSONObject data;
        volatile int code;
        volatile String msg;
        volatile int calls;
        volatile boolean onMain;

        public void onSuccess(JSONObject d) { data = d; done(); }
        /**
         * Folds the two numbers into JSON so callers read them like any other success. For
         * example, 120 and 35 become {gold:120,cash:35}.
         */
        public void onSuccess(int gold, int cash) { data = json("{gold:" + gold + ",cash:" + cash + "}"); done(); }
        public void onFailed(int c, String m) { code = c; msg = m; done(); }

        /**
         * onMain is written before calls is increased, so await never sees a call whose thread is
         * not yet recorded.
         */
        private void done() { onMain = Looper.myLooper() == Looper.getMainLooper(); calls++; }

        Result await() throws Exception {
            TestHost.await(() -> calls > 0);
            // Exactly one call, so a callback fired twice (for example success then failure) fails
            // here.
            assertEquals(1, calls);
            assertTrue(onMain);
            return this;
        }
    }

    static JSONObject json(String s) {
        // Turns the checked exception into an unchecked one so route lambdas and one-line
        // assertions can use it.
        try { return new JSONObject(s); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private final LuckyCatSdk sdk = LuckyCatSdk.getInstance();

    @Before
    public void setUp() {
        TestHost.install();
        TestHost.routes.clear();
    }

    @Test
    public void userInfoAndNetwork() throws Exception {
        TestHost.routes.put(UserInfoRequest.PATH, r -> TestHost.ok(json("{nick:'cat'}")));
        // Echoes the request body back under echo, which shows the post body arrived intact.
        TestHost.routes.put("/own", r -> TestHost.ok(json("{echo:" + r.body + "}")));
        Result r = new Result();
        LuckyCatSdk.queryUserInfo(r);
        assertEquals("cat", r.await().data.getString("nick"));
        assertEquals("10001", TestHost.last(UserInfoRequest.PATH).param("user_id"));

        // The relative path is resolved against the reward API base, as the URL assertion below
        // shows.
        LuckyCatSdk.requestNetworkPost("luckycat/own", json("{a:1}"), r = new Result());
        assertEquals(1, r.await().data.getJSONObject("echo").getInt("a"));
        assertTrue(TestHost.last("/own").url.startsWith("https://reward-api.example/luckycat/own"));
        // The WithFlag form answers with the whole envelope.
        LuckyCatSdk.requestNetworkGetWithFlag("https://reward-api.example/own", r = new Result(), true);
        // err_no is the envelope's own field, so the whole answer was passed, not only its data.
        assertEquals(0, r.await().data.getInt("err_no"));
    }

    @Test
    public void failures() throws Exception {
        // A route that throws stands for a broken connection. The callback gets ERROR_EXCEPTION
        // with the exception's message.
        TestHost.routes.put("/broken", r -> { throw new IllegalStateException("socket closed"); });
        TestHost.routes.put("/refused", r -> TestHost.error(20001, "not allowed"));
        Result r = new Result();
        LuckyCatSdk.queryUserInfo(r);
        // No route is registered for the user info path here, so the host's 404 reaches onFailed
        // as the code.
        assertEquals(404, r.await().code);
        LuckyCatSdk.requestNetworkGet("luckycat/broken", r = new Result());
        assertEquals(ServerRequest.ERROR_EXCEPTION, r.await().code);
        assertEquals("socket closed", r.msg);
        // A null body is accepted for a post; the server error's code and message reach onFailed
        // unchanged.
        LuckyCatSdk.requestNetworkPost("luckycat/refused", null, r = new Result());
        assertEquals(20001, r.await().code);
        assertEquals("not allowed", r.msg);
    }

    @Test
    public void rewardWithToast() throws Exception {
        List<TaskReward> granted = new ArrayList<>();
        // Collects each granted reward; only the first, successful request adds one, as the final
        // size of one shows.
        sdk.addTaskRewardListener(granted::add);
        TestHost.routes.put(RewardRequest.PATH, r -> TestHost.ok(json("{reward_type:'gold',reward_amount:30}")));
        Result r = new Result();
        // The first flag appears in the request body as force_network, and the extra object is
        // sent under extra.
        sdk.requestRewardWithToast("daily", json("{k:1}"), true, true, r);
        assertEquals(30, r.await().data.getInt("reward_amount"));
        // The success toast is built from reward_amount, 30 here.
        assertEquals("+30金币", ShadowToast.getTextOfLatestToast());
        JSONObject body = TestHost.last(RewardRequest.PATH).body;
        assertEquals("daily", body.getString("task_key"));
        assertTrue(body.getBoolean("force_network"));
        assertEquals(1, body.getJSONObject("extra").getInt("k"));
        assertEquals(1, granted.size());
        assertEquals("daily", granted.get(0).getTaskKey());
        assertEquals(30, granted.get(0).getRewardAmount());

        TestHost.routes.put(RewardRequest.PATH, r2 -> TestHost.error(10009, "already rewarded"));
        // Even with the last flag false, the server's failure message is toasted.
        sdk.requestRewardWithToast("daily", null, true, false, r = new Result());
        assertEquals(10009, r.await().code);
        assertEquals("already rewarded", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // The plain requestReward shows no toast: the count taken just before is unchanged after
        // it fails.
        LuckyCatSdk.requestReward("daily", null, r = new Result());
        assertEquals("already rewarded", r.await().msg);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, granted.size());
        // Listeners live on the shared SDK instance, so this one is removed to keep it out of
        // later tests.
        sdk.taskRewardListeners.clear();
    }

    @Test
    public void currentRewardAndListener() throws Exception {
        TestHost.routes.put(CurrentRewardRequest.PATH, r -> TestHost.ok(json("{gold:120,cash:35}")));
        Result r = new Result();
        LuckyCatSdk.queryCurrentReward(r);
        assertEquals(35, r.await().data.getInt("cash"));

        List<String> told = new ArrayList<>();
        // Registering starts a current reward query at once. The wait is for that first answer,
        // 120/35.
        sdk.registerRewardChangeListener((gold, cash) -> told.add(gold + "/" + cash));
        TestHost.await(() -> !told.isEmpty());
        // With false, the given values are passed straight to the listener without a query.
        sdk.notifyRewardChange(false, 1, 2);
        assertEquals("[120/35, 1/2]", told.toString());
        // A failed query tells the listener nothing.
        TestHost.routes.put(CurrentRewardRequest.PATH, r2 -> TestHost.error(1, "down"));
        int sent = TestHost.requests.size();
        // With true, the SDK queries the current reward instead of using the zeros passed.
        sdk.notifyRewardChange(true, 0, 0);
        TestHost.await(() -> TestHost.requests.size() > sent);
        // The sleep and the empty await give the failed answer time to be delivered before
        // checking that nothing new was told.
        Thread.sleep(100);
        TestHost.await(() -> true);
        assertEquals(2, told.size());
        // Unregistered while the query runs: its answer reaches no one.
        TestHost.routes.put(CurrentRewardRequest.PATH, r2 -> TestHost.ok(json("{gold:1,cash:1}")));
        sdk.notifyRewardChange(true, 0, 0);
        // Unregistering right after the query starts means the success that follows must not reach
        // the old listener.
        sdk.unregisterRewardChangeListener();
        TestHost.await(() -> TestHost.requests.size() > sent + 1);
        Thread.sleep(100);
        TestHost.await(() -> true);
        assertEquals(2, told.size());
    }
}
