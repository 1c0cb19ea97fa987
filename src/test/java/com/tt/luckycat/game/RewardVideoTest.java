/*
 * Tests RewardVideoManager against TestHost, a scripted host whose routes, requests, events and
 * flags are static and shared by every test. setUp clears that state and gives each TaskService
 * path a canned answer. Each test then starts a video through play() and checks two things: what
 * the Rec recorder got and which requests the host saw. A successful run starts the host's ad,
 * fetches the video reward, sends it as a cpm extra in the one-time task update, and hands the
 * auto-reward answer to the caller. A failure at any step ends in onFail.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;

import com.bytedance.ug.sdk.luckycat.api.callback.*;
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra;
import com.bytedance.ug.sdk.luckycat.api.model.*;
import com.bytedance.ug.sdk.luckycat.api.reward_video.RewardVideoManager;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;

import android.content.Context;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RewardVideoManager: the rit check, and the video played through the host's ad, then rewarded. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private JSONObject status;
    private JSONObject reward;

    /**
     * Keeps every callback for assertions: onFail stores the code and message joined by "|",
     * onRewardEvent appends events in arrival order, and provideExpectReward saves the context's
     * "cpm" entry before returning expect, which stays null unless a test sets it.
     */
    static class Rec extends IGoRewardCallback {
        final List<Integer> events = new ArrayList<>();
        JSONObject data;
        String fail;
        TaskExtra expect;
        Object asked;

        public void onSuccess(JSONObject extra, IExposeView view) { data = extra; }
        public void onFail(int code, String msg) { fail = code + "|" + msg; }
        public void onRewardEvent(int event) { events.add(event); }
        public TaskExtra provideExpectReward(Map<String, ?> context) {
            asked = context.get("cpm");
            return expect;
        }
    }

    @Before
    public void setUp() throws Exception {
        // TestHost is static, so the clears below keep routes, requests and events from a previous
        // test out of this one.
        TestHost.install();
        TestHost.routes.clear();
        TestHost.requests.clear();
        TestHost.events.clear();
        // With adWatched true the host's ad reports a full view; failuresReachTheCaller switches
        // it off to end the ad early.
        TestHost.adWatched = true;
        // The update route below changes this same object to status_code 1, so later status
        // answers in the same test see the new value.
        status = new JSONObject("{task_key:'custom_task_excitation_a',receive_method:'auto',status_code:0,target:1}");
        // The video reward answer is a shared object, so a test can change it before playing, as
        // dynamicRewardAsksForExpectedReward does with reward_mode.
        reward = new JSONObject("{reward_type:'gold',reward_amount:50}");
        TestHost.routes.put(TaskService.PATH_REWARD_VIDEO_REWARD, r -> TestHost.ok(reward));
        TestHost.routes.put(TaskService.PATH_ONE_TIME_STATUS, r -> TestHost.ok(status));
        TestHost.routes.put(TaskService.PATH_ONE_TIME_UPDATE, r -> TestHost.ok(status.put("status_code", 1)));
        // The auto-reward answer is 60 and the video reward is 50, so the assertions can tell
        // which of the two reached the caller.
        TestHost.routes.put(TaskService.PATH_AUTO_REWARD, r -> TestHost.ok(
                new JSONObject("{task_done:{reward_type:'gold',reward_amount:60}}")));
        TestHost.routes.put(TaskService.PATH_TASK_INFO, r -> TestHost.ok(new JSONObject()));
    }

    /**
     * Starts the video for one task key with rit "9001" and blocks until either onSuccess or
     * onFail has run, then returns the same recorder for chaining.
     */
    private Rec play(Rec rec) throws Exception {
        RewardVideoManager.INSTANCE.startRewardVideo(app, "custom_task_excitation_a", "9001", rec);
        TestHost.await(() -> rec.data != null || rec.fail != null);
        return rec;
    }

    /**
     * Reads the "extra" object from the body of the most recent one-time update request.
     */
    private static JSONObject updateExtra() throws Exception {
        return TestHost.last(TaskService.PATH_ONE_TIME_UPDATE).body.getJSONObject("extra");
    }

    @Test
    public void checkTakesRitFromMapElseTaskInfo() throws Exception {
        // Fills the rit map in the same shape the settings carry, so the first check below finds a
        // rit without asking the server.
        TaskRitMap.updateRitMap(new JSONObject("{rit_map:{custom_task_excitation_a:'9001'}}"));
        List<String> out = new ArrayList<>();
        ICheckRewardCallback cb = new ICheckRewardCallback() {
            public void onSuccess(CheckRewardResult r) { out.add(r.getRewardStatus() + " " + r.getSchema()); }
            public void onFailed(int code, String msg) { out.add(code + " " + msg); }
        };
        RewardVideoManager.INSTANCE.checkRewardVideo("custom_task_excitation_a", cb);
        assertEquals("0 intent://start_reward_video?task_key=custom_task_excitation_a&rit_id=9001", out.get(0));
        // A key found in the rit map answers synchronously, before the assertion above runs, and
        // sends no request at all.
        assertTrue(TestHost.requests.isEmpty());
        RewardVideoManager.INSTANCE.checkRewardVideo("custom_task_excitation_c", cb);  // asks task_info
        TestHost.await(() -> out.size() == 2);
        // The task_info route answers with an empty object and so gives no rit_id, and the check
        // fails with code -1.
        assertEquals("-1 post task info error:rit_id is empty", out.get(1));
    }

    @Test
    public void watchedVideoIsRewarded() throws Exception {
        Rec rec = play(new Rec());
        assertTrue(TestHost.events.contains("ad_start 9001"));
        // Reward event 1 comes before 5, and these are the only two events.
        assertEquals(List.of(1, 5), rec.events);
        // the task update carries the reward as a cpm extra; the answer is the task update's reward
        assertEquals(2, updateExtra().getInt("callback_reward_type"));
        // The cpm extra is the video reward's reward_amount of 50.
        assertEquals(50, updateExtra().getInt("cpm"));
        // The caller gets the auto-reward amount of 60, not the video reward's 50.
        assertEquals("gold 60", rec.data.getString("reward_type") + " " + rec.data.getInt("reward_amount"));
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        TestHost.adWatched = false;
        assertEquals("-3|ad closed early", play(new Rec()).fail);
        // When the ad closes early, the video reward is never requested.
        assertNull(TestHost.last(TaskService.PATH_REWARD_VIDEO_REWARD));
        // Reset so that the plays below watch the ad to the end.
        TestHost.adWatched = true;

        // The server's code 1001 does not reach the caller; the caller sees -3 instead.
        TestHost.routes.put(TaskService.PATH_AUTO_REWARD, r -> TestHost.error(1001, "busy"));
        assertEquals("-3|-3busy", play(new Rec()).fail);   // the auto-reward code joined with the server text

        TestHost.routes.put(TaskService.PATH_REWARD_VIDEO_REWARD, r -> TestHost.error(1002, "limit"));
        // An error from the video reward passes the server code 1002 through unchanged and puts
        // "get reward error: " before the message.
        assertEquals("1002|get reward error: limit", play(new Rec()).fail);

        // a reward schema without task_key and rit_id: no crash, the reward fails
        Rec rec = new Rec();
        LuckyCatSdk.getInstance().goReward(app, new SchemaModel.Builder().setUrl("intent://start_reward_video").build(), rec);
        TestHost.await(() -> rec.fail != null);
        // The ad still starts, with a null rit, before the missing task_key makes the reward fail.
        assertTrue(TestHost.events.contains("ad_start null"));
        assertEquals("-1|get reward error: task_key is empty", rec.fail);
    }

    @Test
    public void dynamicRewardAsksForExpectedReward() throws Exception {
        // reward_mode 1 makes the manager ask the callback for an expected reward, passing the
        // video reward's cpm of 50 in the context.
        reward.put("reward_mode", 1);
        Rec rec = play(new Rec());           // no expected reward: the task is not marked done
        assertEquals(50, ((TaskExtra) rec.asked).getCpm());
        assertEquals("-1|get ExpectReward error: ExpectReward can not meet requirement", rec.fail);
        // Without an expected reward the one-time status is never requested.
        assertNull(TestHost.last(TaskService.PATH_ONE_TIME_STATUS));

        rec = new Rec();
        // With an expected reward supplied, the play succeeds and the update carries that reward's
        // cpm of 99 instead of the video's 50.
        rec.expect = new TaskExtra(2, 99, 0, "", "gold", true);
        assertEquals(60, play(rec).data.getInt("reward_amount"));
        assertEquals(99, updateExtra().getInt("cpm"));
        assertFalse(updateExtra().getBoolean("is_sub_rit"));  // the caller's flag replaces the provided one
    }
}
