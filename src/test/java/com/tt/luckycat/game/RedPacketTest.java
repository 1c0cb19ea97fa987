/*
 * Covers the red packet popup from the server's popup answer, through opening it and the done
 * request, to the done dialog activity it starts and the buttons that dialog offers. Tests set
 * routes for the popup, done, read and reward paths. They find views by their text with shows,
 * which also clicks when given a single text, and build the done dialog from a RewardResult
 * parcel. Failure paths check the toast for server errors, empty data and answers that are not
 * JSON. A packet that needs login is opened logged out and must lead through the host's login to a
 * successful done request.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bytedance.ug.sdk.luckycat.impl.common_done_dialog.CommonDoneDialogActivity;
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDoneDialogActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the red packet popup, its done request and the done dialog. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The read route receives the popup's key after the packet is opened, as
        // popupOpenedToDoneDialog asserts.
        TestHost.routes.put("/message/read", r -> TestHost.ok(new JSONObject().put("success", true)));
        TestHost.routes.put("/task/reward", r -> TestHost.ok(new JSONObject().put("reward_amount", 100)));
        TestHost.events.clear();
        TestHost.install();
    }

    /** Whether the view tree shows each text (clicking the first view of a single text). */
    static boolean shows(View root, String... texts) {
        for (String text : texts) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (found.isEmpty()) {
                return false;
            } else if (texts.length == 1) {
                // Only a single-text call clicks, so a one-text call presses that button while a
                // multi-text call only checks labels.
                found.get(0).performClick();
            }
        }
        return true;
    }

    private CommonDoneDialogActivity done(Intent intent) {
        return Robolectric.buildActivity(RedPacketDoneDialogActivity.class, intent).setup().get();
    }

    private CommonDoneDialogActivity done(boolean isAd, String data) throws Exception {
        // isAd chooses whether a video is offered. 200 appears in the video button text, 901 in
        // the ad_start event and ad_tk as the reward task key. data is the extra JSON that decides
        // the withdraw button.
        return done(new Intent().putExtra("model", new RewardResult(1, "", "gold", 50, isAd, 200, 901, "ad_tk",
                "", "", "", "", "", "", new JSONObject(data).toString(), 0, "", 0)));
    }

    @Test
    public void popupOpenedToDoneDialog() throws Exception {
        // With the invite code and profit remind tasks off, the popup is the only foreground task,
        // so no profit_remind request appears.
        TestHost.extraConfig = new JSONObject().put("enable_invite_code_task", false)
                .put("enable_profit_remind_task", false);
        TestHost.routes.put("/task/redpack_popup", r -> TestHost.ok(new JSONObject("{is_pop:true,key:'k1',"
                + "pop:{display_title:'新人红包',amount:88,display_unit:'元',display_tag:'限时'}}")));
        TestHost.routes.put("/done/redpack_popup", r -> TestHost.ok(new JSONObject("{reward_amount:88,"
                + "reward_type:'rmb',display_title_first:'恭喜获得',withdraw:{display_title:'去提现',"
                + "display_btn:'立即提现'},take_cash:{task_key:'tk',cash_amount:30}}")));
        // The SDK is initialised after extraConfig is set.
        LuckyCatSdk.initApplication(app);
        LuckyCatSdk.getInstance().init(app, TestHost.config());
        Robolectric.buildActivity(Activity.class).setup();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null);
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Checks the tag, title, and amount joined with its unit, then clicks the open button.
        assertTrue(shows(popup, "限时", "新人红包", "88元") && shows(popup, "开"));
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null && TestHost.last("/message/read") != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        RewardResult result = intent.getParcelableExtra("model");
        assertEquals(RedPacketDoneDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The parcel carries reward_amount 88 and the withdraw display_title as its button text.
        assertEquals("88 去提现", result.getRewardAmount() + " " + result.getButtonText());
        assertEquals("k1", TestHost.last("/message/read").body.getString("key"));
        assertTrue(TestHost.events.containsAll(Arrays.asList("monitor native_red_packet_show",
                "monitor popup_api_result", "monitor red_done_result")));
        assertNull(TestHost.last("/profit_remind"));
        // the done dialog: its texts, and the withdraw button (WeChat is not installed: the withdraw page)
        CommonDoneDialogActivity done = done(intent);
        View root = done.getWindow().getDecorView();
        // An amount of 88 of type rmb is shown as 0.88 with the unit, so the amount is in
        // hundredths.
        assertTrue(shows(root, "恭喜获得", "0.88元"));
        assertTrue(TestHost.events.contains("withdraw_new_redpack_show {\"path\":\"app\"}"));
        assertTrue(shows(root, "立即提现"));
        // Clicking the withdraw button finishes the dialog with the action checked next.
        TestHost.await(done::isFinishing);
        assertEquals("WITHDRAW_GO_PAGE_WITHDRAW", done.getAction());
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawButtonNeedsAllThree() throws Exception {
        String w = "withdraw:{display_btn:'提现'}", t = "take_cash:{task_key:'tk'}";
        // Only the first set has withdraw, its display_btn and take_cash's task_key. The others
        // each lack one of these, so exactly one show event is logged.
        for (String data : new String[] {"{" + w + "," + t + "}", "{" + t + "}", "{withdraw:{}," + t + "}",
                "{" + w + ",take_cash:{cash_amount:30}}", "{" + w + "}"}) {
            done(false, data);
        }
        assertEquals(1, TestHost.events.stream().filter(e -> e.startsWith("withdraw_new_redpack_show")).count());
        // without it: a result with an ad offers the video, whose reward is asked for
        CommonDoneDialogActivity done = done(true, "{" + t + "}");
        assertTrue(TestHost.events.contains("inspire_ad_again_show {\"task_name\":\"newbie_redpack\"}"));
        // Clicking the video button, labelled with the 200 from the parcel, plays ad 901 and then
        // asks for the reward.
        assertTrue(shows(done.getWindow().getDecorView(), "看视频再领200"));
        TestHost.await(done::isFinishing);
        assertTrue(TestHost.events.contains("ad_start 901"));
        // The reward request uses the parcel's task key, ad_tk.
        assertEquals("ad_tk", TestHost.last("/task/reward").body.getString("task_key"));
    }

    @Test
    public void notPoppedAndFailedAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With this model no dialog is built, and the not-show event is logged instead.
        assertNull(new PopupDialog(activity, new RedPopupModel(false, 8, false, "", "", "", "", "k"), null).dialog);
        assertTrue(TestHost.events.contains("monitor native_red_packet_not_show"));
        // a server error is toasted
        PopupDialog popup = new PopupDialog(activity, new RedPopupModel(), null);
        TestHost.routes.put("/done/redpack_popup", r -> TestHost.error(10010, "今日已领取"));
        assertTrue(shows(popup.dialog.getWindow().getDecorView(), "开"));
        TestHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("今日已领取", ShadowToast.getTextOfLatestToast());
        // A server error starts no done activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // a success without data, or an answer that is no JSON: the failure toast
        for (String answer : new String[] {"{\"err_no\":0,\"err_tips\":\"\"}", "<html>"}) {
            int toasts = ShadowToast.shownToastCount();
            // A raw string bypasses the ok and error helpers: first a success envelope with no
            // data, then text that is not JSON.
            TestHost.routes.put("/done/redpack_popup", r -> answer);
            assertTrue(shows(new PopupDialog(activity, new RedPopupModel(), null).dialog.getWindow().getDecorView(), "开"));
            TestHost.await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("领取失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        }
        // a popup answer that is no JSON fails
        TestHost.routes.put("/task/redpack_popup", r -> "<html>");
        boolean[] failed = new boolean[1];
        // An answer that cannot be parsed reaches onFail rather than onSuccess.
        RedPopupApi.fetchRedPopup(new RedPopupCallback() {
            public void onSuccess(RedPopupModel model) {}
            public void onFail() { failed[0] = true; }
        });
        TestHost.await(() -> failed[0]);
        assertTrue(failed[0]);
        // a packet that needs login, opened logged out: the host's login first, then the done request
        TestHost.userId = 0;
        // The route only succeeds once userId is non-zero, so a started done activity with amount
        // 8 shows the login happened before the successful done request.
        TestHost.routes.put("/done/redpack_popup", r -> TestHost.userId == 0 ? TestHost.error(10003, "请先登录")
                : TestHost.ok(new JSONObject().put("reward_amount", 8)));
        popup = new PopupDialog(activity, new RedPopupModel(true, 8, true, "", "", "", "", "k"), null);
        assertTrue(shows(popup.dialog.getWindow().getDecorView(), "开"));
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(8, shadowOf(app).getNextStartedActivity().<RewardResult>getParcelableExtra("model").getRewardAmount());
    }
}
