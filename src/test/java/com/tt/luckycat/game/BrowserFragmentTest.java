/*
 * Drives LuckyCatBrowserFragment pages under Robolectric, with PageSupport as a shadow. Each test
 * makes a page with page(...) and opens it with open(...). It then calls WebViewClient callbacks
 * and bridge methods by hand and reads what the fragment reports through the events and answers
 * that PageSupport and TestHost collect. The assertions cover the url the WebView is told to load,
 * the visibility of the loading and error layer, back handling, lifecycle events sent to the page,
 * and the timing checkpoints in the reporter's PageInfo. setUp reinstalls the test host and
 * empties PageSupport.scripts before every test.
 */
package com.tt.luckycat.game;

import static com.tt.luckycat.game.PageSupport.answer;
import static com.tt.luckycat.game.PageSupport.call;
import static com.tt.luckycat.game.PageSupport.events;
import static com.tt.luckycat.game.PageSupport.open;
import static com.tt.luckycat.game.PageSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageSupport.class)
public class BrowserFragmentTest {
    /**
     * The base of every page url; the expected urls add the page name and the query that the
     * fragment appends.
     */
    static final String PAGES = "https://reward-api.example/luckycat/open_fission_falcon/page/";

    @Before
    public void setUp() {
        TestHost.install();
        PageSupport.scripts.clear();
    }

    /** The layer over the WebView that shows the loading and error views. */
    static ViewGroup layer(LuckyCatBrowserFragment f) {
        // Relies on the root's child order: the layer is at index 1, and the WebView is itself a
        // direct child of the root (see visibilityAndBack), so a layout that reorders the children
        // breaks every layer check.
        return (ViewGroup) ((ViewGroup) f.getView()).getChildAt(1);
    }

    static boolean hasEvent(String name, String part) {
        // The space after the name stops one event name from matching a longer name that starts
        // with it; an empty part matches any event of that name.
        return TestHost.events.stream().anyMatch(e -> e.startsWith(name + " ") && e.contains(part));
    }

    /** The only test opening the task page: the first one in the process is flagged. */
    @Test
    public void loadsTaskPage() {
        LuckyCatBrowserFragment first = page("page/task");
        LuckyCatBrowserFragment second = page("page/task");
        open(first);
        open(second);
        // user_id=10001 is appended after the first-page flag.
        assertEquals(PAGES + "task?is_first_page_task=1&user_id=10001", shadowOf(first.getWebview()).getLastLoadedUrl());
        assertEquals(PAGES + "task?user_id=10001", shadowOf(second.getWebview()).getLastLoadedUrl());
        // the task page's loading view covers it until the page says it is ready
        assertEquals(View.VISIBLE, layer(first).getVisibility());
        call(first.getWebview(), "luckycatPageReady", "{}", "ready");
        assertEquals(1, answer("ready").optInt("code"));
        assertEquals(View.GONE, layer(first).getVisibility());
        assertTrue(hasEvent("ug_sdk_luckycat_page_loading_dismiss", "\"dismiss_reason\":\"page_ready\""));
        // a reload without a url loads the page's own url again; the load that ended well is no error
        TestHost.events.clear();
        // SixthBridgeMethod gets no url, so it loads the fragment's current url; the expected url
        // still carries is_first_page_task=1, so the reload keeps the flag.
        call(first.getWebview(), "luckycatReload", "{}", "reload");
        assertEquals(PAGES + "task?is_first_page_task=1&user_id=10001", shadowOf(first.getWebview()).getLastLoadedUrl());
        // The events were cleared above, so only an error caused by the reload could show up here.
        assertFalse(hasEvent("ug_sdk_luckycat_page_load_error", ""));
    }

    @Test
    public void visibilityAndBack() {
        LuckyCatBrowserFragment f = page("page/profile");
        ActivityController<FragmentActivity> c = open(f);
        // Opening the page alone sends it one luckycatVisible.
        assertEquals(1, events("luckycatVisible").size());
        c.pause();
        assertEquals(1, events("luckycatInvisible").size());
        // pause() marks the page as out in the reporter.
        assertTrue(f.getReporter().pageInfo.pageOut);
        c.resume();
        assertEquals(2, events("luckycatVisible").size());
        assertTrue(f.getReporter().pageInfo.pageVisible);
        // back goes to the page only once it is shown
        assertFalse(f.onBackPressIntercept());
        call(f.getWebview(), "luckycatPageReady", "{}", "ready");
        // Once the page is ready, the fragment keeps the back press and passes it to the page as
        // luckycatCloseWebviewListener.
        assertTrue(f.onBackPressIntercept());
        assertEquals(1, events("luckycatCloseWebviewListener").size());
        WebView w = f.getWebview();
        // the view made again (detached, attached) takes the same WebView
        c.get().getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        c.get().getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        assertEquals(f.getView(), w.getParent());
        c.pause().stop().destroy(); // the bridge goes with the page
        // The shadow returns null here once the interface registered as LuckyCatBridge has been
        // removed.
        assertNull(shadowOf(w).getJavascriptInterface("LuckyCatBridge"));
    }

    @Test
    public void errorViewRetryAndTimeout() {
        LuckyCatBrowserFragment f = page("page/profile");
        open(f);
        WebView w = f.getWebview();
        WebViewClient client = shadowOf(w).getWebViewClient();
        PageInfo info = f.getReporter().pageInfo;
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the four-argument callback is given the current
        // url as the failing one.
        client.onReceivedError(w, -2, "offline", w.getUrl());
        assertEquals(View.VISIBLE, layer(f).getVisibility());
        // The error ends the load in PageInfo, so loading is false while the error view shows.
        assertFalse(info.loading);
        assertTrue(hasEvent("ug_sdk_luckycat_page_error_page_show", "\"error_code\":-2"));
        // while the error shows, page-ready is ignored: back stays the host's
        call(w, "luckycatPageReady", "{}", "ready");
        assertFalse(f.onBackPressIntercept());
        // Index path: child 0 of the layer is the error view and its child 1 is the retry button,
        // so both indexes depend on the layout.
        Button retry = (Button) ((ViewGroup) layer(f).getChildAt(0)).getChildAt(1);
        retry.performClick();
        // A retry hides the layer and records MANUAL_RETRY as the load reason.
        assertEquals(View.GONE, layer(f).getVisibility());
        assertEquals(PageLoadReason.MANUAL_RETRY, info.loadReason);
        assertTrue(hasEvent("ug_sdk_luckycat_page_load_start", "\"reason\":\"manual_retry\""));
        // checkpoints are never reset: the second load marks the timings abnormal
        assertTrue(info.hasTimingError);
        // a load still running when the loading timeout (10 s) ends shows the error view
        client.onPageStarted(w, w.getUrl(), null);
        // idleFor moves the paused main looper's clock 10 s forward and runs the timeout task; the
        // event then carries 90010 as its error code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, layer(f).getVisibility());
        assertTrue(hasEvent("ug_sdk_luckycat_page_error_page_show", "\"error_code\":90010"));
    }

    @Test
    public void timingChain() throws Exception {
        LuckyCatBrowserFragment f = page("page/profile");
        open(f);
        WebView w = f.getWebview();
        WebViewClient client = shadowOf(w).getWebViewClient();
        PageInfo info = f.getReporter().pageInfo;
        assertTrue(info.startLoadUrlDuration >= 0);
        // the WebView's creation is timed from its start, and the native hook ends
        String created = TestHost.events.stream().filter(e -> e.startsWith("ug_sdk_luckycat_webview_create_time ")).findFirst().get();
        // A duration counted from an unset start of 0 would be the whole epoch time, far above
        // this one-minute bound.
        assertTrue(new JSONObject(created.substring(created.indexOf(' ') + 1)).getLong("duration") < 60_000);
        assertTrue(hasEvent("ug_sdk_luckycat_page_hook_native_finished", ""));
        // The WebView here runs no client callbacks on its own, so the test calls them in page
        // order: start, finish, then page ready.
        client.onPageStarted(w, w.getUrl(), null);
        client.onPageFinished(w, w.getUrl());
        call(w, "luckycatPageReady", "{}", "ready");
        // In that order no checkpoint is out of place, so the timings stay normal and all four
        // durations are set.
        assertFalse(info.hasTimingError);
        assertTrue(info.loadTemplateDuration >= 0 && info.resourceLoadDuration >= 0);
        assertTrue(info.resourceFromTemplateDuration >= 0 && info.resourceToPageEndDuration >= 0);
        long finished = info.loadResourceSuccessTime;
        // A second finish is out of order: it flags the timings and keeps the first finish time.
        client.onPageFinished(w, w.getUrl());
        assertTrue(info.hasTimingError);
        assertEquals(finished, info.loadResourceSuccessTime);
        // out of order: a finish with no start keeps the template durations unset
        LuckyCatBrowserFragment g = page("page/profile");
        open(g);
        PageInfo gInfo = g.getReporter().pageInfo;
        // A finish with no start on a fresh page still measures the resource duration, while
        // resourceFromTemplateDuration stays at -1, its unset value.
        shadowOf(g.getWebview()).getWebViewClient().onPageFinished(g.getWebview(), PAGES + "profile");
        assertTrue(gInfo.hasTimingError);
        assertTrue(gInfo.resourceLoadDuration >= 0);
        assertEquals(-1, gInfo.resourceFromTemplateDuration);
    }
}
