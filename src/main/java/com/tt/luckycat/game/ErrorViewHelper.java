/*
 * Manages one page's loading and error states over its WebView. It builds the error view, puts it
 * in the AdView layer, dismisses the loading view and turns load timeouts into errors. Timeouts
 * arrive either as MSG_LOADING_TIMEOUT on the main-looper handler or from a Timer whose
 * TimeoutTask posts to that same handler, and both end in onLoadTimeout. hasError stops a load
 * from showing or reporting a second error until retry() clears it.
 */
package com.tt.luckycat.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The loading and error views of one page, both shown in the AdView layer over its WebView, and
 * the load timeouts. The fragment sets the public fields on each load; the handler messages are
 * MSG_LOADING_TIMEOUT (the page did not finish loading in time) and MSG_TAB_PAGE_CHECK (a tab page
 * is still not shown 5 s after its load).
 */
public class ErrorViewHelper {
    private static final String TAG = "ErrorViewHelper";
    /**
     * These message codes are also used as error types: a timeout error is shown and reported with
     * type 90010.
     */
    public static final int MSG_LOADING_TIMEOUT = 90010;
    public static final int MSG_TAB_PAGE_CHECK = 90011;

    private final Activity activity;
    private final AdView adView;
    private final IViewListener viewListener;

    public PageHookReporter pageReporter;
    public boolean isTabClick;
    public String url;
    public WebView webView;
    /** Set by showErrorView; cleared on each load. While set, page-ready updates are ignored. */
    public boolean hasError;
    public Timer timer;
    public boolean isTimeout;
    public String enterFrom = "";
    /** Null when there is no activity or layer to show it in. */
    public LoadingView loadingView;
    /** The page said it is shown (luckycatPageReady). */
    public boolean isPageShown;
    /** Between the WebView's page start and page finish. */
    public boolean isPageLoading;

    private View errorView;
    private int errorType;

    /**
     * The handler is bound to the main looper, so both message types run where views can be
     * touched. Any other message returns false.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_LOADING_TIMEOUT) {
                onLoadTimeout(webView);
                return true;
            } else if (msg.what == MSG_TAB_PAGE_CHECK) {
                onTabPageCheck();
                return true;
            }
            return false;
        }
    });

    public ErrorViewHelper(Activity activity, AdView adView, IViewListener viewListener) {
        this.activity = activity;
        this.adView = adView;
        this.viewListener = viewListener;
        // Without either the activity or the layer, no loading view is made, and every
        // loading-view call below becomes a no-op.
        if (activity != null && adView != null) {
            loadingView = new LoadingView(activity, adView);
        }
    }

    /** The handler timeout runs when the host gives a loading timeout. */
    public boolean isTimeoutCheckEnabled() {
        // A value of zero or less disables the handler timeout.
        return LuckyCatToBConfigManager.getInstance().getLoadingTimeoutSeconds() > 0;
    }

    public void cancelTimer() {
        if (timer != null) {
            // Timer.cancel drops scheduled runs but not one already in progress. Nulling the field
            // makes a second cancelTimer do nothing.
            timer.cancel();
            timer = null;
        }
    }

    /** Drops the pending timeout messages of the current load. */
    public void resetLoadingState() {
        // isTimeout goes back to false so the next load starts untimed.
        isTimeout = false;
        handler.removeMessages(MSG_LOADING_TIMEOUT);
        handler.removeMessages(MSG_TAB_PAGE_CHECK);
    }

    /** Reports a dismissal only when the loading view was showing. */
    public void dismissLoading(String reason) {
        // This check makes repeated dismissals report only once, since nothing is reported while
        // the view is already gone.
        if (loadingView == null || !loadingView.isShowing()) {
            return;
        }
        Logger.debug(TAG, "dismissLoading " + reason);
        loadingView.dismiss();
        if (pageReporter != null) {
            pageReporter.onLoadingDismiss(reason);
        }
    }

    /**
     * Shows the error view with its retry over the page and reports it once; a second error of the
     * same load is only logged.
     */
    public void showErrorView(WebView view, int type) {
        Logger.debug(TAG, "showErrorView " + type);
        // This check runs before any state changes, so a second error of the same load only leaves
        // the log line above.
        if (hasError) {
            return;
        }
        hasError = true;
        isPageShown = false;
        errorType = type;
        // Pending timeout messages and the timer are dropped, and the loading view is dismissed
        // with reason "error", before the error view goes up.
        resetLoadingState();
        cancelTimer();
        dismissLoading("error");
        if (activity != null && adView != null) {
            // The error view is built once per helper and reused for every later error.
            if (errorView == null) {
                errorView = buildErrorView();
            }
            adView.show(errorView);
        }
        if (pageReporter != null) {
            pageReporter.onErrorPageShow(type);
        }
    }

    private View buildErrorView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        // A clickable root takes the taps on its empty area instead of passing them to the views
        // beneath.
        layout.setClickable(true);
        TextView text = new TextView(activity);
        text.setText("网络不给力，请稍后重试");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Button retry = new Button(activity);
        retry.setText("重试");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        layout.addView(retry);
        return layout;
    }

    /** The retry of the error view: hides it and loads the page again with MANUAL_RETRY. */
    public void retry() {
        if (pageReporter != null) {
            pageReporter.onErrorPageClick(errorType);
        }
        // If no error view was ever built, there is nothing to hide, but the reload below still
        // runs.
        if (adView != null && errorView != null) {
            adView.hide(errorView);
        }
        // The flag is cleared before the reload so the new load can show an error of its own.
        hasError = false;
        if (viewListener != null) {
            // With a null listener nothing reloads, and the page stays blank under the hidden
            // error view.
            viewListener.loadUrl(url, PageLoadReason.MANUAL_RETRY);
        }
    }

    /** A load that has not finished by now is stopped and shown as an error. */
    void onLoadTimeout(WebView view) {
        Logger.debug(TAG, "onLoadTimeout loading=" + isPageLoading + " shown=" + isPageShown);
        // isTimeout is set even when an error already shows.
        isTimeout = true;
        if (hasError) {
            return;
        }
        // A page that started loading but never reported ready is stopped and shown as error
        // 90010. A page that already reported ready, or is not loading, only has its loading view
        // dismissed with reason "timeout".
        if (isPageLoading && !isPageShown) {
            if (view != null) {
                // Stopping first keeps the page from finishing behind the error view.
                view.stopLoading();
            }
            showErrorView(view, MSG_LOADING_TIMEOUT);
        } else {
            dismissLoading("timeout");
        }
    }

    /** A tab page not shown 5 s after its load stops covering the tab with its loading view. */
    void onTabPageCheck() {
        // The tab check never shows an error. It only uncovers the tab, and only while no error is
        // up.
        if (!isPageShown && !hasError) {
            dismissLoading("tab_timeout");
        }
    }

    /** Stops the timeout checks, so they do not outlive the helper. */
    public void release() {
        // A null token removes every pending message and posted Runnable, including TimeoutTask
        // posts that have not run yet.
        handler.removeCallbacksAndMessages(null);
        cancelTimer();
    }

    /**
     * Runs on the timer's thread each time the load timer fires; the check itself runs on the main
     * thread.
     */
    public static class TimeoutTask extends TimerTask {
        private final ErrorViewHelper helper;
        private final WebView webView;

        public TimeoutTask(ErrorViewHelper helper, WebView webView) {
            this.helper = helper;
            this.webView = webView;
        }

        @Override
        public void run() {
            // The timer thread must not touch the WebView, so the check is posted to the main
            // handler instead. Because the post goes through that handler, release() can still
            // drop it if it has not run yet.
            helper.handler.post(new Runnable() {
                @Override
                public void run() {
                    helper.onLoadTimeout(webView);
                }
            });
        }
    }
}
