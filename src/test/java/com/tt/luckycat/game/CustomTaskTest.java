/*
 * Runs CustomTaskManager's one-time and multi-time task updates against TestHost routes that act
 * as the task server. The status field is the one-time task's server state: the status route
 * returns it, and the update route writes the posted progress into it, setting status_code 1 once
 * the progress reaches the target. Rec stores each callback's arguments in results. oneTime()
 * clears results, starts an update and waits for the first answer, so every test reads
 * results.get(0). Events and toasts are counted to show what is reported only when a task
 * completes.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;

import com.bytedance.ug.sdk.luckycat.api.custom_task.*;

import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CustomTaskManager's one-time and multi-time tasks against a server kept in the routes. */
@RunWith(RobolectricTestRunner.class)
public class CustomTaskTest {
    private JSONObject status;   // the server's one-time task
    private final TaskExtra extra = new TaskExtra(0, 0, 0, "", "", null);
    /**
     * Each entry holds one callback's arguments: the status or progress and the reward result on
     * success, the code and message on failure.
     */
    private final List<Object[]> results = new ArrayList<>();

    private class Rec implements IUpdateOneTimeTaskCallback, IUpdateMultiTimeTaskCallback {
        public void onSuccess(TaskStatus s, AutoRewardResult r) { results.add(new Object[] {s, r}); }
        public void onSuccess(TaskProgress p, AutoRewardResult r) { results.add(new Object[] {p, r}); }
        public void onFailed(int code, String msg) { results.add(new Object[] {code, msg}); }
    }

    @Before
    public void setUp() {
        TestHost.install();
        TestHost.routes.clear();
        TestHost.requests.clear();
        TestHost.events.clear();
        TestHost.routes.put(TaskService.PATH_ONE_TIME_STATUS, r -> TestHost.ok(status));
        // Acts like the server: the posted progress becomes current, and the task counts as done
        // once it reaches target.
        TestHost.routes.put(TaskService.PATH_ONE_TIME_UPDATE, r -> {
            int p = r.body.getInt("progress");
            return TestHost.ok(status.put("current", p).put("status_code", p >= status.getInt("target") ? 1 : 0));
        });
    }

    private static JSONObject task(String method, int code, int current) throws Exception {
        // Every one-time task has target 5 and reward 10; the receive method and status code vary
        // per test.
        return new JSONObject().put("task_key", "read").put("receive_method", method)
                .put("status_code", code).put("current", current).put("target", 5).put("reward_amount", 10);
    }

    /** Multi-time steps with amounts 10, 20, ... and the given reward statuses. */
    private static JSONObject steps(int... status) throws Exception {
        JSONArray a = new JSONArray();
        // Step i has amount 10 * (i + 1), so four steps have 10, 20, 30 and 40, which add up to
        // 100.
        for (int i = 0; i < status.length; i++) a.put(new JSONObject().put("reward_amount", 10 * i + 10).put("reward_status", status[i]));
        return new JSONObject().put("task_key", "walk").put("receive_method", "auto").put("steps", a);
    }

    private static long count(String prefix) {
        // Counts every event with the prefix, so a repeated event shows up as 2.
        return TestHost.events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private Object[] oneTime(int step, boolean toast) throws Exception {
        results.clear();
        CustomTaskManager.INSTANCE.updateOneTimeTaskDone("read", toast, new Rec(), step, extra);
        // The manager answers later, so the test waits for the first result; any later result is
        // not checked.
        TestHost.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void oneTimeCapsProgressLogsOnceAndToasts() throws Exception {
        status = task("manual", 0, 4);
        Object[] r = oneTime(5, true);   // 4 + 5 is capped at the target 5
        assertEquals(5, TestHost.last(TaskService.PATH_ONE_TIME_UPDATE).body.getInt("progress"));
        assertEquals(1, ((TaskStatus) r[0]).getStatusCode());
        // A manual task gets code -1; the auto cases below give -2, -3 and 0.
        assertEquals(-1, ((AutoRewardResult) r[1]).getCode());
        assertEquals(1, count("customize_task_complete"));
        // The completion toast, shown because toast was true.
        assertEquals("已完成，请到任务首页领取金币", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        TestHost.requests.clear();
        r = oneTime(1, false);  // already done: no update, no second event, no toast unasked
        assertEquals(1, ((TaskStatus) r[0]).getStatusCode());
        // requests was cleared above, so null shows that no update was posted.
        assertNull(TestHost.last(TaskService.PATH_ONE_TIME_UPDATE));
        assertEquals(1, count("customize_task_complete"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRewardCodes() throws Exception {
        status = task("auto", 2, 5);      // already received: nothing to receive
        // Code -2 for a task already received (status 2); the null below shows that no auto-reward
        // request went out.
        assertEquals(-2, ((AutoRewardResult) oneTime(1, true)[1]).getCode());
        assertNull(TestHost.last(TaskService.PATH_AUTO_REWARD));

        status = task("auto", 1, 5);
        TestHost.routes.put(TaskService.PATH_AUTO_REWARD, r -> TestHost.error(1001, "busy"));
        AutoRewardResult a = (AutoRewardResult) oneTime(1, true)[1];
        // A server error gives -3 and passes the server's code and message through.
        assertEquals("-3 1001 busy", a.getCode() + " " + a.getServerCode() + " " + a.getServerMsg());

        TestHost.routes.put(TaskService.PATH_AUTO_REWARD, r -> TestHost.ok(new JSONObject())); // no task_done
        // A success without task_done also gives -3.
        assertEquals(-3, ((AutoRewardResult) oneTime(1, true)[1]).getCode());

        TestHost.routes.put(TaskService.PATH_AUTO_REWARD, r -> TestHost.ok(
                new JSONObject("{task_done:{reward_type:'gold',reward_amount:30}}")));
        Object[] r = oneTime(1, true);
        a = (AutoRewardResult) r[1];
        assertTrue(a.isSuccess());
        // Code 0, with the reward type and amount taken from task_done.
        assertEquals("0 gold 30", a.getCode() + " " + a.getTaskReward().getRewardType() + " " + a.getTaskReward().getRewardAmount());
        assertEquals(2, ((TaskStatus) r[0]).getStatusCode());
        // The task becomes received (2), and the received value is the task's reward_amount of 10,
        // not task_done's 30.
        assertEquals(10, ((TaskStatus) r[0]).getRewardReceivedValue());
        // do_task_done is logged once, for the successful auto reward.
        assertEquals(1, count("do_task_done"));
        // None of these calls showed a toast, though each asked for one.
        assertNull(ShadowToast.getTextOfLatestToast());

        TestHost.routes.put(TaskService.PATH_ONE_TIME_STATUS, r2 -> TestHost.error(1002, "no task"));
        // A failing status fetch ends in onFailed with the server's code and message.
        assertArrayEquals(new Object[] {1002, "no task"}, oneTime(1, true));
    }

    @Test
    public void multiTimeEventPerNewStepAndAutoRewardMarksReceived() throws Exception {
        // Before the update: step 1 received, step 2 done but not received, steps 3 and 4 not
        // done.
        TestHost.routes.put(TaskService.PATH_MULTI_TIME_PROGRESS, r -> TestHost.ok(steps(2, 1, 0, 0)));
        // The update's answer marks steps 3 and 4 done.
        TestHost.routes.put(TaskService.PATH_MULTI_TIME_UPDATE, r -> TestHost.ok(steps(2, 1, 1, 1)));
        TestHost.routes.put(TaskService.PATH_AUTO_REWARD, r -> TestHost.ok(new JSONObject("{task_done:{reward_amount:90}}")));
        CustomTaskManager.INSTANCE.updateMultiTimeTask("walk", true, 450, new Rec(), extra);
        TestHost.await(() -> !results.isEmpty());
        // an absolute value, sent as it is; unreceived steps 1 -> 3 give two events
        assertEquals(450, TestHost.last(TaskService.PATH_MULTI_TIME_UPDATE).body.getInt("progress_value"));
        assertEquals(2, count("customize_task_complete"));
        TaskProgress p = (TaskProgress) results.get(0)[0];
        // The reward amount comes from task_done (90), while the received value below adds up the
        // step amounts.
        assertEquals(90, ((AutoRewardResult) results.get(0)[1]).getTaskReward().getRewardAmount());
        // The auto reward marks every step received: 0 unreceived, 4 received, and 10 + 20 + 30 +
        // 40 = 100.
        assertEquals("0 4 100", p.getRewardUnreceivedCount() + " " + p.getRewardReceivedCount() + " " + p.getRewardReceivedValue());
        for (TaskStep step : p.getDetailTaskSteps()) assertEquals(2, step.getRewardStatus());
    }
}
