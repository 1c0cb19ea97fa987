/*
 * Tests the task tab fragment and HtmlCache, with PageSupport as a shadow that opens fragments and
 * records the page events sent to the web view. The tab sends visible and invisible events only
 * when the host calls onVisible and onInvisible, and only when the state changes. HtmlCache
 * preloads the task page, keeps a body only if it has the success marker, and serves that body for
 * the page path whatever the query.
 */
package com.tt.luckycat.game;

import static com.tt.luckycat.game.PageSupport.events;
import static com.tt.luckycat.game.PageSupport.open;
import static com.tt.luckycat.game.PageSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageSupport.class)
public class TaskTabTest {
    /**
     * Written on the fetch thread and read by the test thread inside await, so it is volatile.
     */
    private volatile Thread fetcher;

    @Before
    public void setUp() {
        TestHost.install();
        // Clears the page events recorded by the previous test.
        PageSupport.scripts.clear();
    }

    @Test
    public void tabFollowsHostClicks() {
        ITaskTabFragment tab = LuckyCatSdk.createTaskTabFragment();
        tab.onVisible(); // selected before it is shown: the page hears it once it exists
        ActivityController<FragmentActivity> c = open(tab.getFragment());
        LuckyCatBrowserFragment f = (LuckyCatBrowserFragment) tab.getFragment();
        // The tab loads the task page and marks the load as a tab click.
        assertTrue(shadowOf(f.getWebview()).getLastLoadedUrl().contains("/open_fission_falcon/page/task?"));
        assertEquals(PageLoadReason.TAB_CLICK, f.getReporter().pageInfo.loadReason);
        tab.onVisible();
        // A second onVisible while already visible sends nothing new.
        assertEquals(1, events("luckycatVisible").size());
        c.pause().resume(); // the fragment lifecycle does not move a tab
        assertEquals(1, events("luckycatVisible").size());
        assertEquals(0, events("luckycatInvisible").size());
        tab.onInvisible();
        tab.onInvisible();
        // Two onInvisible calls in a row send only one event.
        assertEquals(1, events("luckycatInvisible").size());
        tab.onVisible();
        // Visible again after invisible sends a second event.
        assertEquals(2, events("luckycatVisible").size());
    }

    /** Preloads task with the page body and waits until the fetch is done with. */
    private void preload(String task, String body) throws Exception {
        fetcher = null;
        // The route saves the thread that served the fetch.
        TestHost.routes.put("page/task", r -> {
            fetcher = Thread.currentThread();
            return body;
        });
        HtmlCache.preload(task);
        // A non-null fetcher only shows that the route ran; waiting for TIMED_WAITING lets that
        // thread finish with the answer before the test reads the cache.
        TestHost.await(() -> fetcher != null && fetcher.getState() == Thread.State.TIMED_WAITING);
    }

    @Test
    public void htmlCacheKeepsMarkedPageByPath() throws Exception {
        String task = LuckyCatToBConfigManager.getInstance().getPreloadUrl();
        TestHost.extraConfig = new JSONObject().put("enable_html_preload", false);
        HtmlCache.preload(task);
        // With preload switched off, no fetch is made.
        assertNull(TestHost.last("page/task"));
        TestHost.extraConfig = new JSONObject();
        preload(task, "<html>busy</html>");
        // A preload fetch carries is_preload=1.
        assertEquals("1", TestHost.last("page/task").param("is_preload"));
        // A body without the success marker is not cached.
        assertNull(HtmlCache.INSTANCE.interceptRequest(task));
        String html = "<html>_luckycat_preload_success</html>";
        preload(task, html);
        preload(task, ""); // a failed fetch keeps the page
        LuckyCatBrowserFragment f = page("page/task");
        open(f);
        WebView w = f.getWebview();
        // A query on the same path is still served from the cache.
        WebResourceResponse served = shadowOf(w).getWebViewClient().shouldInterceptRequest(w, task + "?tab=2");
        assertEquals(html, new Scanner(served.getData()).useDelimiter("\\A").next());
        // The page reporter records that the page came from the HTML cache.
        assertTrue(f.getReporter().pageInfo.htmlCache);
        // A different path, even one that starts with the task url, is not served from the cache.
        assertNull(shadowOf(w).getWebViewClient().shouldInterceptRequest(w, task + "_rules"));
    }
}
