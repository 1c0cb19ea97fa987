/*
 * Tests how LuckyCatSdk routes schemas. SDK pages start LuckyCatBrowserActivity and pass the
 * schema as an extra. Every other schema goes to the host's open hook, which TestHost records as a
 * "host_open_schema" event. started() takes the next started activity from the Robolectric shadow
 * and returns the schema it carried. The file also checks how SchemaModel builds schemas, how
 * SchemaUtils reads them back, and the timer task, which is driven by advancing the main looper's
 * clock.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.task.ITimerTask;

import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Schemas: SDK pages open in LuckyCatBrowserActivity, others through the host; SchemaModel; the timer. */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {
    /**
     * Base of the SDK page urls; a url under it is opened as an SDK page.
     */
    private static final String PAGES = "https://reward-api.example/luckycat/open_fission_falcon/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.install();
        TestHost.events.clear();
    }

    /** The schema of the SDK page just started, or null when none was. */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        // Every activity started by these tests must be the browser activity.
        assertEquals(LuckyCatBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(LuckyCatBrowserActivity.EXTRA_SCHEMA);
    }

    @Test
    public void openSchemaUrlRoutesPagesAndHostSchemas() {
        // The inner url is encoded so that its slashes and query do not merge into the outer
        // schema's parameters.
        String page = "sslocal://luckycat?hide_bar=1&hide_status_bar=0&page_type=0&url=" + Uri.encode(PAGES + "page/task");
        assertTrue(LuckyCatSdk.openSchemaUrl(app, page));
        assertEquals(page, started());
        // A plain https url also opens as a page, and the schema is passed on exactly as given.
        assertTrue(LuckyCatSdk.openSchemaUrl(app, "https://reward-api.example/page/x"));
        assertEquals("https://reward-api.example/page/x", started());

        // not SDK pages (a page schema without its url included): the host opens them
        assertTrue(LuckyCatSdk.openSchemaUrl(app, "myapp://home"));
        LuckyCatSdk.openSchemaUrl(app, "sslocal://luckycat?hide_bar=1");
        // Neither host schema started an activity; the return value for the incomplete page schema
        // is not checked.
        assertNull(started());
        assertEquals(List.of("host_open_schema myapp://home", "host_open_schema sslocal://luckycat?hide_bar=1"), TestHost.events);
    }

    @Test
    public void schemaModelRoundTrip() {
        String url = PAGES + "page/game?a=1&b=2";
        // setHideBar(true) shows up as hide_bar=1, and getPageUrl decodes the encoded url back to
        // the original.
        assertTrue(LuckyCatSdk.getInstance().openSchema(app, new SchemaModel.Builder().setUrl(url).setHideBar(true).build()));
        String schema = started();
        assertEquals(url, SchemaUtils.getPageUrl(schema));
        assertEquals("1", SchemaUtils.getParam(schema, "hide_bar"));

        // a raw url runs to the end of the schema; its own parameters stay its own
        LuckyCatSdk.getInstance().openSchema(app, new SchemaModel.Builder().setUrl(url).setNeedEncode(false).build());
        schema = started();
        // Without encoding, the url is appended as the last parameter, so getPageUrl takes
        // everything after "url=", including "&b=2", and "b" is not read as a parameter of the
        // schema.
        assertTrue(schema.endsWith("&url=" + url));
        assertEquals(url, SchemaUtils.getPageUrl(schema));
        assertNull(SchemaUtils.getParam(schema, "b"));

        // without a url: the page of the page type
        LuckyCatSdk.getInstance().openSchema(app, new SchemaModel.Builder().setPageType(SchemaModel.PAGE_TYPE_WITHDRAW).build());
        // The withdraw page type maps to "page/withdraw" under the page base.
        assertEquals(PAGES + "page/withdraw", SchemaUtils.getPageUrl(started()));
    }

    @Test
    public void timerTicksWhileRunning() {
        List<Integer> ticks = new ArrayList<>();
        // The callback receives the running tick count.
        ITimerTask timer = LuckyCatSdk.createTimerTask(ticks::add);
        timer.start();
        timer.start();    // no second clock
        // Three seconds on the clock give ticks 1, 2 and 3, one per second from the single running
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        timer.stop();
        // No ticks arrive while the timer is stopped, even as three more seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        timer.start();    // resumes from the elapsed time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One more second gives 4, so the count goes on from where it stopped instead of starting
        // again at 1.
        assertEquals(List.of(1, 2, 3, 4), ticks);
    }
}
