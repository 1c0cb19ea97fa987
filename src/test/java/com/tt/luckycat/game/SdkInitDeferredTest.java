/*
 * Tests init while the host's device id is still empty and the init settings fetch is switched
 * off. Until an id appears, setup stays in state 1: no init callback runs and no auto task request
 * is sent. Once the id is set, the poller finishes setup exactly once and the state goes to 0. No
 * settings request is ever made. The end of the test checks that ConfigUpdateManager.startPolling
 * keeps to one poller when called twice.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Init before the host knows its device id, with the init settings fetch switched off. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitDeferredTest {

    @Test
    public void pollerCompletesSetupWithoutSettings() throws Exception {
        // The empty device id is what defers setup; extraConfig turns off the settings fetch.
        TestHost.deviceId = "";
        TestHost.extraConfig = new JSONObject().put("enable_init_settings", false);
        AtomicInteger inits = new AtomicInteger();
        Application app = RuntimeEnvironment.getApplication();

        LuckyCatSdk.initApplication(app);
        LuckyCatSdk.getInstance().setInitCallback(inits::incrementAndGet);
        LuckyCatSdk.release(); // the auto tasks wait for setup too, beside the host's callback
        LuckyCatSdk.getInstance().init(app, TestHost.config());
        // The pause lets background work run, so that the assertions below would catch a callback
        // or request that came too early.
        Thread.sleep(300);
        assertEquals(0, inits.get());
        assertEquals(1, InitStateTracker.getCurrentState());
        assertNull(TestHost.last("/task/redpack_popup"));

        // Setting the id lets the poller find it on its next check.
        TestHost.deviceId = "did-late";
        TestHost.await(() -> inits.get() > 0);
        // A second pause so that a duplicate callback would be caught.
        Thread.sleep(300);
        assertEquals(1, inits.get());
        // The redpack popup auto task is requested exactly once, and only after setup has
        // finished.
        assertEquals(1, TestHost.requests.stream().filter(r -> r.url.contains("/task/redpack_popup")).count());
        assertEquals(0, InitStateTracker.getCurrentState());
        assertTrue(TestHost.events.stream().anyMatch(e -> e.startsWith(InitCompleteNotifier.EVENT)));
        // The settings endpoint is never called, because enable_init_settings is false.
        assertNull(TestHost.last(RequestWrapper.PATH));

        // Started again while waiting: one poller, the id is handed on once.
        AtomicInteger told = new AtomicInteger();
        // The id is cleared again so that both pollers below start out waiting.
        TestHost.deviceId = "";
        ConfigUpdateManager.getInstance().startPolling(id -> told.incrementAndGet());
        ConfigUpdateManager.getInstance().startPolling(id -> told.incrementAndGet());
        TestHost.deviceId = "did-again";
        Thread.sleep(500);
        // The pause has to be longer than the poll interval; only one handoff of "did-again"
        // happens, which shows the second start added no poller.
        assertEquals(1, told.get());
    }
}
