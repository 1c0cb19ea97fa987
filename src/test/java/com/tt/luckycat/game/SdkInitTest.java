/*
 * Tests init when the device id is already known. The settings fetch goes through
 * RequestWrapper.PATH, and the answer is shared out to the caches and the consumers checked below:
 * prefs, SettingsCache, invite code patterns, TaskRitMap and ScreenAdQuota. Completion happens
 * synchronously inside init, and the settings listener is called later. A later device id update
 * fetches nothing new and fires no second callback.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Init with the device id known: settings fetched and spread, completion steps run once. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initFetchesSettingsAndCompletesOnce() throws Exception {
        // inv_code_patterns holds its value as a JSON array written inside a string, including an
        // empty entry. rit_map and ad_params are read by other parts of the code.
        String settings = "{\"inv_code_patterns\":{\"value\":\"[\\\"a\\\",\\\"\\\"]\"},"
                + "\"rit_map\":{\"task_key_screen\":\"rit-9\"},"
                + "\"ad_params\":{\"screen_show_probability\":40,\"screen_total_amount\":3}}";
        TestHost.routes.put(RequestWrapper.PATH, r -> TestHost.ok(new org.json.JSONObject(settings)));
        AtomicReference<String> told = new AtomicReference<>();
        AtomicInteger inits = new AtomicInteger();
        Application app = RuntimeEnvironment.getApplication();

        LuckyCatSdk.initApplication(app);
        LuckyCatSdk sdk = LuckyCatSdk.getInstance();
        sdk.setInitCallback(inits::incrementAndGet);
        // The setting update listener receives the whole settings answer as a string.
        sdk.init(app, TestHost.config().setSettingUpdateListener(told::set));

        // The callback has already run when init returns, and the state is 0, meaning complete.
        assertEquals(1, inits.get());
        assertEquals(0, InitStateTracker.getCurrentState());
        assertTrue(TestHost.events.stream().anyMatch(e -> e.startsWith(InitCompleteNotifier.EVENT)));
        // Init also sets the upgrade-history flag in the shared prefs.
        assertTrue(SharePrefHelper.getInstance().getBoolean("key_had_upgrade_history_data", false));

        // The listener is called asynchronously, so the test waits for it.
        TestHost.await(() -> told.get() != null);
        // Comparing against org.json's own toString removes differences in formatting or escaping.
        assertEquals(new org.json.JSONObject(settings).toString(), told.get());
        // The same string is kept in SettingsCache and in prefs under "init_settings".
        assertEquals(told.get(), SettingsCache.getInstance(null).settingsJson);
        assertEquals(told.get(), SharePrefHelper.getInstance().getString("init_settings", ""));
        // The empty pattern is dropped, leaving only "a".
        assertEquals(Arrays.asList("a"), SettingsManager.getInstance().getInviteCodePatterns());
        assertEquals("rit-9", TaskRitMap.getRitId(TaskRitMap.TASK_KEY_SCREEN));
        assertEquals(40, ScreenAdQuota.getScreenShowProbability());
        // ad_params sets the screen ad probability to 40 and the total amount to 3.
        assertEquals(3, ScreenAdQuota.refreshCurrentAmount());

        // A second device id (poller or direct) changes nothing: no new fetch, no second callback.
        sdk.onDeviceIdUpdate("did-other");
        // Gives any background fetch time to run before the counts are checked.
        Thread.sleep(200);
        assertEquals(1, inits.get());
        assertEquals(1, TestHost.requests.stream().filter(r -> r.url.contains(RequestWrapper.PATH)).count());
    }
}
