/*
 * Checks the screen and banner ads of the task page under Robolectric. setUp installs the test
 * host and feeds one settings object to both TaskRitMap and ScreenAdQuota. It then shifts the
 * default time zone so that the first quota refresh in each test starts a fresh day with the full
 * amount of 3. The tests either open LuckyCatBrowserFragment on the task path and trigger its ad
 * requests, or call AdManager directly. They read the outcome from the shared log that both the
 * listener and ritCallback append to. Because the default zone is JVM-wide, tearDown restores it
 * after every test.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screen and banner ads of the fission task page, the screen-ad quota, the rit map, ad user data. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The task page's path: page() builds its url from it, and the direct loadScreenAd calls pass
     * it as the page, so both count as the page that has a screen rit.
     */
    static final String PATH = "/luckycat/open_fission_falcon/page/task";
    /**
     * In the Etc zones the sign is inverted, so this zone is UTC+13 with no daylight saving;
     * Etc/GMT+12 is UTC-12, 25 hours behind, so the local dates of the two zones always differ.
     */
    static final String ZONE = "Etc/GMT-13";
    /**
     * Read before any test changes the JVM-wide default, so that tearDown can put it back.
     */
    final TimeZone defaultZone = TimeZone.getDefault();
    /**
     * One list is shared by listener and ritCallback, so the assertions check the order of both
     * kinds of answer together.
     */
    final List<String> log = new ArrayList<>();
    FragmentActivity activity;

    /** Records what AdManager tells the page, and a task-info answer. */
    final ScreenAdListener listener = new ScreenAdListener() {
        public void onSuccess() { log.add("success"); }
        public void onFail(int errCode, String errMsg) { log.add("fail " + errCode); }
        public void onAdShow() { log.add("show"); }
        public void onAdClose() { log.add("close"); }
    };
    final ITaskInfoCallback ritCallback = new ITaskInfoCallback() {
        public void onSuccess(String ritId) { log.add("rit " + ritId); }
        public void onFailed(int errorCode, String errorMsg) { log.add("rit fail " + errorMsg); }
    };

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // Maps rit 901 to the screen ad and rit 902 to the banner, with a draw probability of 100
        // (under which screenAdShowsAndCloses sees the ad shown) and a daily total of 3.
        feed("task_key_screen:'901',task_key_banner:'902'", 100, 3);
        // Another zone's midnight is a new local day: the next refresh resets the amount to the total.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        ScreenAdQuota.refreshCurrentAmount();
        // The test bodies run at UTC+13; quotaRules compares the stored day stamp with this zone's
        // midnight.
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed into it at once.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Without this, the shifted zone would carry over into later tests in the same JVM.
        TimeZone.setDefault(defaultZone);
    }

    /** The settings data as a settings fetch hands it to the rit map and the quota. */
    static void feed(String ritMap, int probability, int total) throws Exception {
        // org.json's parser accepts unquoted keys and single-quoted strings; an empty ritMap gives
        // rit_map:{}, which leaves existing entries in place.
        JSONObject settings = new JSONObject("{rit_map:{" + ritMap + "},ad_params:{screen_show_probability:"
                + probability + ",screen_total_amount:" + total + "}}");
        // Both readers get the same object, as a single settings fetch would hand it over.
        TaskRitMap.updateRitMap(settings);
        ScreenAdQuota.updateConfig(settings);
    }

    /**
     * Adds the fragment under android.R.id.content with commitNow, so its view exists on return,
     * then runs the posted main-looper work; bundle_url carries PATH, so the fragment is on the
     * task page.
     */
    LuckyCatBrowserFragment page() {
        LuckyCatBrowserFragment f = new LuckyCatBrowserFragment();
        Bundle args = new Bundle();
        args.putString("bundle_url", "https://reward-api.example" + PATH + "?from=test");
        f.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f;
    }

    /**
     * The fragment asks for its ads (addScreenAd/addBannerAd) when its WebView comes on screen; Robolectric's
     * WebView never gets a size, so the test makes that call itself.
     */
    static void askAd(LuckyCatBrowserFragment f, String method) throws Exception {
        // The methods take no arguments; getDeclaredMethod reaches them even when they are
        // private, and setAccessible lets invoke call them, so a rename in the fragment fails here
        // at run time with NoSuchMethodException.
        java.lang.reflect.Method m = LuckyCatBrowserFragment.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(f);
        // Runs whatever the call posted to the main looper.
        idle();
    }

    static void idle() {
        // Runs every task that is due now on the paused main looper without moving its clock;
        // idleFor is used where time must pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenAdShowsAndCloses() throws Exception {
        LuckyCatBrowserFragment f = page();
        FeatureToggle.INSTANCE.setEnabled(true);
        askAd(f, "addScreenAd");
        assertTrue(f.isScreenAdShowing());
        // The shown ad used one of today's three.
        assertEquals(2, ScreenAdQuota.refreshCurrentAmount());
        // Moves the looper clock 3 s forward, enough time for the ad to close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(f.isScreenAdShowing());
        // Closing the ad gives nothing back to the quota.
        assertEquals(2, ScreenAdQuota.refreshCurrentAmount());
        // a loaded ad is shown and never told as a failed load
        AdManager.INSTANCE.loadScreenAd(activity, listener, PATH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the direct call reports to listener; the fragment's own ad adds nothing to log.
        assertEquals(List.of("success", "show", "close"), log);
    }

    @Test
    public void bannerLandsOnceAndDislikeRemovesIt() throws Exception {
        LuckyCatBrowserFragment f = page();
        // The first banner request puts one view in the container and then makes isBannerAllowed
        // false.
        askAd(f, "addBannerAd");
        ViewGroup container = f.getBannerContainer();
        assertEquals(1, container.getChildCount());
        assertFalse(f.isBannerAllowed());

        // A long click on the banner takes its view out of the container.
        container.getChildAt(0).performLongClick();
        assertEquals(0, container.getChildCount());
        // The banner was shown once already, so a second request adds nothing even though the
        // container is empty.
        askAd(f, "addBannerAd");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void quotaRules() throws Exception {
        // Reset on the new day, to local midnight (a zone without daylight saving).
        assertEquals(3, ScreenAdQuota.refreshCurrentAmount());
        ZoneId zone = ZoneId.of(ZONE);
        // zero_time_stamp holds, in epoch milliseconds, the start of the day that the reset wrote.
        assertEquals(LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli(),
                SharePrefHelper.getInstance().getLong("zero_time_stamp", 0));
        ScreenAdQuota.consumeAmount();
        assertEquals(2, ScreenAdQuota.refreshCurrentAmount());
        // A lowered total caps today's amount, a raised one waits for the next day.
        feed("", 100, 1);
        assertEquals(1, ScreenAdQuota.refreshCurrentAmount());
        // A total of 5 with 1 left leaves today's amount at 1.
        feed("", 100, 5);
        assertEquals(1, ScreenAdQuota.refreshCurrentAmount());
        ScreenAdQuota.consumeAmount();
        // The second consume at 0 leaves 0: the amount never goes below zero.
        ScreenAdQuota.consumeAmount();
        assertEquals(0, ScreenAdQuota.refreshCurrentAmount());
        // With 0 left this load fails with ERROR_NO_QUOTA; the failure is read from log after
        // idle() below.
        AdManager.INSTANCE.loadScreenAd(activity, listener, PATH);
        // The next day brings the new total; a probability of 0 never draws the ad.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        // UTC-12's midnight differs from the stored stamp, so this refresh resets to the new total
        // even though that zone's date is earlier.
        assertEquals(5, ScreenAdQuota.refreshCurrentAmount());
        feed("", 0, 5);
        // The quota is available, but a probability of 0 never draws, so the load fails with
        // ERROR_NOT_DRAWN.
        AdManager.INSTANCE.loadScreenAd(activity, listener, PATH);
        idle();
        assertEquals(List.of("fail " + AdManager.ERROR_NO_QUOTA, "fail " + AdManager.ERROR_NOT_DRAWN), log);
        // A load that was not drawn uses none of the quota.
        assertEquals(5, ScreenAdQuota.refreshCurrentAmount());
    }

    @Test
    public void ritMapMergeClearFetch() throws Exception {
        // The empty value does not clear 901, while 903 replaces 902.
        feed("task_key_screen:'',task_key_banner:'903'", 100, 3);
        // Settings without a rit_map key leave the map as it is.
        TaskRitMap.updateRitMap(new JSONObject());
        assertEquals("901", TaskRitMap.getRitId(TaskRitMap.TASK_KEY_SCREEN));
        assertEquals("903", TaskRitMap.getRitId(TaskRitMap.TASK_KEY_BANNER));
        // Answered from the map at once, with no request and no wait.
        TaskRitMap.fetchRitId(TaskRitMap.TASK_KEY_SCREEN, ritCallback);
        assertEquals(List.of("rit 901"), log);
        // Another page has no rit.
        AdManager.INSTANCE.loadScreenAd(activity, listener, "/luckycat/open_fission_falcon/page/mine");

        TaskRitMap.clearRitMap();
        assertEquals("", TaskRitMap.getRitId(TaskRitMap.TASK_KEY_SCREEN));
        // After the clear the task page has no rit either, which gives the second "fail -1".
        AdManager.INSTANCE.loadScreenAd(activity, listener, PATH);
        // The route echoes the task_key from the request body, so the answer shows which key the
        // fetch sent.
        TestHost.routes.put("task/task_info", r -> TestHost.ok(new JSONObject().put("rit_id", "r-" + r.body.getString("task_key"))));
        TaskRitMap.fetchRitId(TaskRitMap.TASK_KEY_BANNER, ritCallback);
        // The fetch answers later, so the test waits until the fourth entry arrives.
        TestHost.await(() -> log.size() == 4);
        // A server error reaches onFailed with its message after the prefix "post task info
        // error:".
        TestHost.routes.put("task/task_info", r -> TestHost.error(10009, "no task"));
        TaskRitMap.fetchRitId(TaskRitMap.TASK_KEY_BANNER, ritCallback);
        TestHost.await(() -> log.size() == 5);
        assertEquals(List.of("rit 901", "fail -1", "fail -1", "rit r-task_key_banner",
                "rit fail post task info error:no task"), log);
        // A fetched rit goes to the callback but is not stored in the map.
        assertEquals("", TaskRitMap.getRitId(TaskRitMap.TASK_KEY_BANNER));
    }

    @Test
    public void userDataJson() throws Exception {
        Map<String, String> extra = Collections.singletonMap("k", "v");
        AdLoader loader = AdLoaderProvider.INSTANCE.getLoader("901");
        // A non-zero uid comes first as external_uid, with the number written as a string,
        // followed by the extra map's entries.
        assertEquals("[{\"name\":\"external_uid\",\"value\":\"5\"},{\"name\":\"k\",\"value\":\"v\"}]",
                loader.buildExtraParams(5, extra));
        // With uid 0 the first element is an empty object, so the extra entries still start at
        // index 1.
        assertEquals("[{},{\"name\":\"k\",\"value\":\"v\"}]", loader.buildExtraParams(0, extra));
        // LinkedHashMap keeps insertion order, so the whole JSON string can be compared.
        Map<String, Object> any = new LinkedHashMap<>();
        any.put("a", 1);
        any.put("b", true);
        // Values keep their JSON types: 1 stays a number and true stays a boolean.
        assertEquals("[{\"name\":\"a\",\"value\":1},{\"name\":\"b\",\"value\":true}]",
                NativeAdLoader.Companion.toUserDataJson(any));
        // An empty map gives an empty array.
        assertEquals("[]", NativeAdLoader.Companion.toUserDataJson(Collections.emptyMap()));
    }
}
