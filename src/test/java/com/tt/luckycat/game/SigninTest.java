/*
 * Tests LuckyCatSdk's reward entry points against TestHost routes. checkTaskReward chooses a
 * result and schema from the task key: sign-in, a task-page key, treasure, or custom reward video.
 * goReward opens https urls as SDK pages, and treats intent reward schemas as server calls that
 * show the sign-in or treasure dialog. A shared recorder collects the callbacks in out, and
 * goReward() waits until out is no longer empty.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.ug.sdk.luckycat.api.callback.*;
import com.bytedance.ug.sdk.luckycat.api.model.*;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;

import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** LuckyCatSdk's checkTaskReward routing and goReward: SDK pages, the sign-in and treasure dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {
    private Activity activity;
    private JSONObject signin;
    private final List<Object> out = new ArrayList<>();
    /**
     * On success out gets the extra first and then the exposed view, so out.get(1) is the view; on
     * failure it gets "code message".
     */
    private final IGoRewardCallback rec = new IGoRewardCallback() {
        public void onSuccess(JSONObject extra, IExposeView view) { out.add(extra); out.add(view); }
        public void onFail(int code, String msg) { out.add(code + " " + msg); }
    };

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        TestHost.routes.clear();
        TestHost.requests.clear();
        TestHost.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sign-in answer has today at 2, three days worth 10, 20 and 30, and reward_no 0,
        // which gives the plain dialog.
        signin = new JSONObject("{reward_no:0,today:2,day_list:[{reward_amount:10},{reward_amount:20},{reward_amount:30}],"
                + "display_title_first:'签到成功',display_title_second:'+20金币'}");
        TestHost.routes.put(TaskService.PATH_SIGN_IN, r -> TestHost.ok(signin));
        // Reports sign-in as not yet completed.
        TestHost.routes.put(NetworkTask.PATH, r -> TestHost.ok(new JSONObject().put("is_sign_in_completed", false)));
        // Check reward answers status 0 only for "meal" and 1 for every other key.
        TestHost.routes.put(TaskService.PATH_CHECK_REWARD, r -> TestHost.ok(
                new JSONObject().put("reward_status", r.body.getString("task_key").equals("meal") ? 0 : 1)));
        // task_info supplies rit 9003 for custom excitation keys that are missing from the rit
        // map.
        TestHost.routes.put(TaskService.PATH_TASK_INFO, r -> TestHost.ok(new JSONObject().put("rit_id", "9003")));
        TestHost.routes.put(TaskService.PATH_TREASURE_OPEN, r -> TestHost.ok(new JSONObject("{reward_type:'gold',reward_amount:88}")));
    }

    /**
     * Clears earlier results, sends the url as a SchemaModel, and waits for the first callback.
     */
    private void goReward(String url) throws Exception {
        out.clear();
        LuckyCatSdk.getInstance().goReward(activity, new SchemaModel.Builder().setUrl(url).build(), rec);
        TestHost.await(() -> !out.isEmpty());
    }

    @Test
    public void checkTaskRewardRoutesByKey() throws Exception {
        List<String> res = new ArrayList<>();
        ICheckRewardCallback cb = new ICheckRewardCallback() {
            public void onSuccess(CheckRewardResult r) { res.add(r.getTaskKey() + " " + r.getRewardStatus() + " " + r.getSchema()); }
            public void onFailed(int code, String msg) { res.add(code + " " + msg); }
        };
        // Each key is awaited before the next one, so the results stay in loop order.
        for (String key : new String[] {"sign_in", "meal", "treasure", "x_custom_task_excitation_y"}) {
            int n = res.size();
            LuckyCatSdk.getInstance().checkTaskReward(key, cb);
            TestHost.await(() -> res.size() > n);
        }
        // sign_in reports 0 even though the check route answers 1 for every key except meal, and
        // the custom key takes its rit from task_info.
        assertEquals(List.of("sign_in 0 intent://get_reward?task_key=sign_in",
                "meal 0 " + new SchemaModel.Builder().build().toSchema(),     // the task page
                "treasure 1 intent://get_reward?task_key=treasure",
                "x_custom_task_excitation_y 0 intent://start_reward_video?task_key=x_custom_task_excitation_y&rit_id=9003"), res);
        int sent = TestHost.requests.size();
        LuckyCatSdk.getInstance().checkTaskReward("unknown", cb);   // calls nothing
        shadowOf(Looper.getMainLooper()).idle();
        // The sum can only equal 4 + sent if the unknown key produced neither a callback nor a
        // request.
        assertEquals(4 + sent, res.size() + TestHost.requests.size());
    }

    @Test
    public void signInDialog() throws Exception {
        goReward("intent://get_reward?task_key=sign_in");
        SigninDialog dialog = (SigninDialog) ShadowDialog.getLatestDialog();
        // The dialog itself is the exposed view passed to onSuccess.
        assertSame(dialog, out.get(1));
        assertTrue(dialog.isShowing());   // title, days, today's progress, the plain button
        assertEquals("签到成功 +20金币", dialog.getTitleView().getText().toString());
        // The day count comes from "today": 2.
        assertEquals("已连续签到2天", dialog.getDayView().getText().toString());
        // The first cell is the signed day 1, and the second cell carries day_list[1]'s 20.
        assertEquals("已签\n第1天", ((TextView) dialog.getProgressView().getChildAt(0)).getText().toString());
        assertEquals("+20\n今天", ((TextView) dialog.getProgressView().getChildAt(1)).getText().toString());
        // The plain sign-in reports a task done event with source "client".
        assertTrue(TestHost.events.contains("do_task_done {\"task_name\":\"sign_in\",\"source\":\"client\"}"));
        assertEquals("好的", dialog.getBtnView().getText().toString());
        dialog.getBtnView().performClick();
        // The button click dismisses the dialog.
        assertFalse(dialog.isShowing());

        // with every ad field set, the ad plays and the button shows the server's text
        signin.put("reward_no", 1).put("show_ad", true).put("ad_amount", 100).put("ad_rit", 777)
                .put("ad_task_key", "sign_in_ad").put("display_btn", "看视频翻倍");
        TestHost.events.clear();
        goReward("intent://get_reward?task_key=sign_in");
        dialog = (SigninDialog) ShadowDialog.getLatestDialog();
        // The ad starts with ad_rit 777, and no task done event is sent on this path.
        assertTrue(TestHost.events.contains("ad_start 777"));
        assertFalse(TestHost.events.stream().anyMatch(e -> e.startsWith("do_task_done")));
        assertEquals("看视频翻倍", dialog.getBtnView().getText().toString());

        TestHost.routes.put(TaskService.PATH_SIGN_IN, r -> TestHost.error(1004, "signed"));
        goReward("intent://get_reward?task_key=sign_in");
        // A sign-in error reaches the caller as "1004 signed".
        assertEquals("1004 signed", out.get(0));
    }

    @Test
    public void goRewardOpensPagesFirstThenRewards() throws Exception {
        // an https URL opens as an SDK page, even one shaped like a reward URI; its activity is the exposed view
        LuckyCatSdk.getInstance().goReward(activity, new SchemaModel.Builder()
                .setUrl("https://get_reward?task_key=sign_in").build(), rec);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://get_reward?task_key=sign_in",
                SchemaUtils.getPageUrl(intent.getStringExtra(LuckyCatBrowserActivity.EXTRA_SCHEMA)));
        // Opening the page sends no sign-in request.
        assertNull(TestHost.last(TaskService.PATH_SIGN_IN));
        // Creating the browser activity from the started intent is what delivers onSuccess, with
        // that activity as the view.
        Activity page = Robolectric.buildActivity(LuckyCatBrowserActivity.class, intent).create().get();
        assertSame(page, out.get(1));

        goReward("intent://get_reward?task_key=treasure");
        // The treasure reward of 88 comes from the treasure open route.
        assertEquals(88, ((JSONObject) out.get(0)).getInt("reward_amount"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TreasureRewardManager.TreasureDialog && dialog.isShowing());
        // The treasure task done event has no source field.
        assertTrue(TestHost.events.contains("do_task_done {\"task_name\":\"treasure\"}"));

        out.clear();   // neither a page nor a reward schema: nothing happens
        LuckyCatSdk.getInstance().goReward(activity, new SchemaModel.Builder().setUrl("myapp://home").build(), rec);
        // Idling the looper lets any delayed callback or host open show up before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(out.isEmpty() && !TestHost.events.toString().contains("host_open_schema"));
    }
}
