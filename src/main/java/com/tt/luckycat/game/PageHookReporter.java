/*
 * Tracks the load lifecycle of one page in a WebView container and reports each stage to Logger
 * and EventTracker, attaching the common parameters built from the current PageInfo to every
 * event. Container callbacks drive it in order: initPageInfo sets up the page,
 * onWebViewCreateStart and onWebViewCreated time WebView creation, onPageLoadStart opens a load,
 * and onPageShowSuccess or onErrorPageShow close it through onPageLoadEnd. PageInfo holds the
 * shared state and also accumulates stage timings. The static firstCreate flag is shared by every
 * reporter instance.
 */
package com.tt.luckycat.game;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.model.LuckyCatFetchError;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageHookReporter {
   
    /**
     * Set in onPageLoadStart to the same object as pageInfo rather than a copy, so its fields
     * always read the current page state.
     */
    PageInfo lastPageInfo;
    public PageInfo pageInfo = new PageInfo();
    public WebView webView;
    private static final String LOG_TAG = "UG_SDK_LUCKYCAT_PAGE_HOOK_TAG";
    /**
     * Shared across every reporter; stays true until the first onWebViewCreated completes anywhere
     * in the process.
     */
    public static boolean firstCreate = true;

    /**
     * isTabLoad marks a tab load and drives getLoadType; isTab is stored as is. firstCreate is
     * captured now, so it only reflects WebViews created before this call.
     */
    public void initPageInfo(String url, boolean isTabLoad, ContainerType containerType, PageLoadReason pageLoadReason, boolean isTab) {
        pageInfo.url = url;
        pageInfo.loadReason = pageLoadReason;
        pageInfo.containerType = containerType;
        pageInfo.loadType = getLoadType(isTabLoad);
        pageInfo.firstCreate = firstCreate;
        pageInfo.isTab = isTab;
    }

    /**
     * Non-tab loads are always "new_page". For tab loads, the stored flag "first_load_task_tab"
     * defaults to true: the first tab load returns "tab_first" and clears the flag, so every later
     * tab load returns "tab". Calling this consumes the flag as a side effect.
     */
    public static String getLoadType(boolean isTabLoad) {
        if (!isTabLoad) {
            return "new_page";
        }
        if (!KeyValueStore.getInstance().getBoolean("first_load_task_tab", Boolean.TRUE)) {
            return "tab";
        }
        KeyValueStore.getInstance().putBoolean("first_load_task_tab", false);
        return "tab_first";
    }
    
    public void onPageVisible() {
        Logger.info(LOG_TAG, "onPageVisible");
        if (pageInfo != null) {
            pageInfo.pageVisible = true;
        }
    }

    /**
     * Besides hiding the page, this marks it as left; onPageLoadStart clears pageOut again for the
     * next load.
     */
    public void onPageInvisible() {
        Logger.info(LOG_TAG, "onPageInvisible");
        if (pageInfo != null) {
            pageInfo.pageVisible = false;
            pageInfo.pageOut = true;
        }
    }
    
    private boolean isPageVisible() {
        if (pageInfo != null) {
            return pageInfo.pageVisible;
        }
        return false;
    }
    
    /**
     * A load counts as unfinished while loading is still true, meaning neither onPageShowSuccess
     * nor onErrorPageShow ran since the last start. Such a load is reported as an error, tagged
     * with the reason of the new load, before its state is overwritten. The reason must be
     * non-null, since its reportName is read.
     */
    public void onPageLoadStart(String url, PageLoadReason pageLoadReason) {
        lastPageInfo = pageInfo;
        if (lastPageInfo.loading) {
            JSONObject errorParams = buildCommonParams(lastPageInfo);
            try {
                errorParams.put("error_load_reason", pageLoadReason.reportName);
            } catch (JSONException e) {
                Logger.error(LOG_TAG, e.getMessage(), e);
            }
            Logger.error(LOG_TAG, "ug_sdk_luckycat_page_load_error_start" + ";common_params:" + errorParams);
            EventTracker.reportLoadError(errorParams);
        }
        // Only these fields are reset per load; the stage timestamps recorded in PageInfo are left
        // as they are.
        pageInfo.loadReason = pageLoadReason;
        pageInfo.url = url;
        pageInfo.pageLoadStartTime = System.currentTimeMillis();
        pageInfo.pageOut = false;
        pageInfo.loading = true;
        // A "tab_first" type survives only a TAB_CLICK start; for example, a TAB_REFRESH start
        // turns it into "tab".
        if (pageInfo.loadType.equals("tab_first") && PageLoadReason.TAB_CLICK != pageLoadReason) {
            pageInfo.loadType = "tab";
        }
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_load_start_" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportLoadStart(buildCommonParams(pageInfo));
    }


    /**
     * PageInfo records its end timestamp and stage durations first; the duration reported here is
     * measured separately from pageLoadStartTime. For example, a start at 1000 ms and a call at
     * 1450 ms report 450 to both the end event and the duration event.
     */
    public void onPageLoadEnd(boolean isSuccess, int errorCode) {
        if (pageInfo != null) {
            pageInfo.onPageLoadEnd(isSuccess);
        }
        long duration = System.currentTimeMillis() - pageInfo.pageLoadStartTime;
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_load_end_" + ";isSuccess:" + isSuccess + ";errorCode:" + errorCode + ";" + "duration" + ":" + duration + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportLoadEnd(isSuccess, errorCode, duration, buildCommonParams(pageInfo));
        reportPageLoadDuration(isSuccess, errorCode, duration);
    }

    private void reportPageLoadDuration(boolean isSuccess, int errorCode, long duration) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_load_duration_" + ";duration:" + duration + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportLoadDuration(isSuccess, errorCode, duration, buildCommonParams(pageInfo), pageInfo);
    }
    
    /**
     * Marks the resource as loaded, then reports its timestamp with two deltas. For example,
     * create start at 100, created at 160 and resource at 400 give 240 since creation and 300
     * since create start.
     */
    public void onPageLoadUrl() {
        if (pageInfo != null) {
            pageInfo.onResourceLoaded();
        }
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_load_url_" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportLoadUrl(buildCommonParams(pageInfo));
        EventTracker.reportLoadResource(pageInfo.resourceLoadTime, pageInfo.resourceLoadTime - pageInfo.webViewCreatedTime, pageInfo.resourceLoadTime - pageInfo.webViewStartTime, buildCommonParams(pageInfo));
    }

    
    /**
     * Closes the load as failed. loading is cleared only after onPageLoadEnd, so the end event
     * still carries loading_status 1, and clearing it keeps the next onPageLoadStart from
     * reporting an error.
     */
    public void onErrorPageShow(int errorCode) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_error_page_show_" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportErrorPageShow(errorCode, buildCommonParams(pageInfo));
        onPageLoadEnd(false, errorCode);
        pageInfo.loading = false;
    }
    
    public void onPageShowSuccess() {
        // This duration is taken separately from the one inside onPageLoadEnd, so the two can
        // differ by a few milliseconds.
        long duration = System.currentTimeMillis() - pageInfo.pageLoadStartTime;
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_show_success" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportShowSuccess(duration, buildCommonParams(pageInfo));
        // Closes the load as successful with error code 0, then clears loading like
        // onErrorPageShow does.
        onPageLoadEnd(true, 0);
        pageInfo.loading = false;
    }


    public void onErrorPageClick(int errorCode) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_error_page_click_" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportErrorPageClick(errorCode, buildCommonParams(pageInfo));
    }
    
    public void onHookNativeStart() {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_hook_native" + "_started_" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportHookNativeStart(buildCommonParams(pageInfo));
    }

    /**
     * Requires onPageLoadStart to have run first, because it reads lastPageInfo; the still-loading
     * page is preferred for the report.
     */
    public void onHookNativeFinish() {
        PageInfo reportedInfo;
        if (lastPageInfo.loading) {
            reportedInfo = lastPageInfo;
        } else {
            reportedInfo = pageInfo;
        }
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_hook_native" + "_finished_" + ";common_params:" + buildCommonParams(reportedInfo));
        EventTracker.reportHookNativeFinish(buildCommonParams(reportedInfo));
    }
    
    public void onWebViewCreateStart() {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_create" + "_start_" + ";common_params:" + buildCommonParams(pageInfo));
        long currentTimeMillis = System.currentTimeMillis();
        // Stored so that onWebViewCreated and onPageLoadUrl can measure from creation start.
        pageInfo.webViewStartTime = currentTimeMillis;
        EventTracker.reportWebViewCreateStart(currentTimeMillis, 0, 0, buildCommonParams(pageInfo));
    }
    
    /**
     * Both creation events receive the same elapsed time: created time minus the start time set in
     * onWebViewCreateStart.
     */
    public void onWebViewCreated(WebView webView, boolean isPrecreated) {
        long currentTimeMillis = System.currentTimeMillis();
        this.webView = webView;
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_create" + "_start" + "_end_" + ";common_params:" + buildCommonParams(pageInfo));
        this.pageInfo.webViewPrecreated = isPrecreated;
        this.pageInfo.webViewCreatedTime = currentTimeMillis;
        reportWebViewCreateTime(webView, currentTimeMillis - this.pageInfo.webViewStartTime);
        EventTracker.reportWebViewCreateEnd(currentTimeMillis, currentTimeMillis - this.pageInfo.webViewStartTime, currentTimeMillis - this.pageInfo.webViewStartTime, buildCommonParams(this.pageInfo));
        // Cleared only after reporting, so this page keeps the is_first_create value it captured
        // in initPageInfo; pages initialised afterwards see false.
        firstCreate = false;
    }
   
    private void reportWebViewCreateTime(WebView webView, long duration) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_create" + "_time_" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportWebViewCreateTime(webView, duration, buildCommonParams(pageInfo));
    }
    
    public void onReceivedError(WebView webView, WebResourceError webResourceError) {
        String errorMsg;
        int errorCode;
        // The error code and description getters exist only from API 23, so older devices or a
        // null error report -1 and "empty".
        if (webResourceError == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            errorCode = -1;
            errorMsg = "empty";
        } else {
            errorCode = webResourceError.getErrorCode();
            errorMsg = webResourceError.getDescription().toString();
        }
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview" +
                "_on_received_error" + ";error_code: " + errorCode + ";error_msg:" + errorMsg + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportReceivedError(webView, errorCode, errorMsg, buildCommonParams(this.pageInfo));
    }
   
    public void onHttpError(WebView webView, WebResourceResponse webResourceResponse) {
        int statusCode;
        // The response status code is read only from API 21; otherwise -1 is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || webResourceResponse == null) {
            statusCode = -1;
        } else {
            statusCode = webResourceResponse.getStatusCode();
        }
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview" +
                "_on_http_error_" + ";error_code:" + statusCode + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportHttpError(webView, statusCode, buildCommonParams(pageInfo));
    }
   
    public void onReceivedLowError(WebView webView, int errorCode, String errorMsg) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview" +
                "_on_received_low_error_" + ";error_code:" + errorCode + "; error_msg:" + errorMsg + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportReceivedLowError(webView, errorCode, errorMsg, buildCommonParams(pageInfo));
    }

    public void onSslError(WebView webView, SslError sslError) {
        int primaryError;
        if (sslError != null) {
            primaryError = sslError.getPrimaryError();
        } else {
            // A missing SslError is reported as primary error -1.
            primaryError = -1;
        }
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview" +
                "_on_ssl_error_" + ";error_code:" + primaryError + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportSslError(webView, primaryError, buildCommonParams(pageInfo));
    }
    
    // Logs progress only at each multiple of ten, and once more on completion.
    public static void onProgressChanged(int progress) {
        // Only exact matches are logged: for example, 35 logs nothing, and 100 or more logs the
        // second message without the value.
        for (int step : new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90}) {
            if (step == progress) {
                Logger.error(LOG_TAG, "ug_sdk_luckycat_webview" +
                        "_on_progress_changed_" + ";progress:" + progress);
            }
        }
        if (progress >= 100) {
            Logger.error(LOG_TAG, "ug_sdk_luckycat_webview" +
                    "_on_progress_changed");
        }
    }
   
    private void onGoBack() {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_go_back_" + ";common_params:" + buildCommonParams(pageInfo));
    }
    
    private void onReload() {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_reload_" + ";common_params:" + buildCommonParams(pageInfo));
    }
   
    private void onDestroy() {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_destory_" + ";common_params:" + buildCommonParams(pageInfo));
    }
    
    private void onAttachWindow() {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_attach_window_" + ";common_params:" + buildCommonParams(pageInfo));
    }
    
    private void reportFetchError(LuckyCatFetchError luckyCatFetchError) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_webview_fetch_error_" + ";error:" + luckyCatFetchError.toString() + ";common_params:" + buildCommonParams(pageInfo));
    }
   
    public void onLoadingShow() {
        pageInfo.loadingShowTime = System.currentTimeMillis();
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_loading_show" + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportLoadingShow(buildCommonParams(pageInfo));
    }
   
    public void onLoadingDismiss(String reason) {
        // If onLoadingShow never ran, loadingShowTime is 0 and this duration equals the current
        // epoch time. The dismiss event is still sent, but the guard below skips the duration
        // report.
        long duration = System.currentTimeMillis() - pageInfo.loadingShowTime;
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_loading_dismiss" + ";dimiss_reason:" + reason + ";duration:" + duration + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportLoadingDismiss(duration, reason, buildCommonParams(pageInfo));
        if (pageInfo.loadingShowTime > 0) {
            reportLoadingDuration(duration, reason);
        }
    }

    private void reportLoadingDuration(long duration, String reason) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_loading_duration_" + ";dimiss_reason:" + reason + ";duration:" + duration + ";common_params:" + buildCommonParams(pageInfo));
        EventTracker.reportLoadingDuration(duration, reason, buildCommonParams(pageInfo));
    }
    
    /**
     * The event payload holds only key and result; the common parameters appear just in the log
     * line.
     */
    private void insertWindow(String key, String result) {
        Logger.error(LOG_TAG, "ug_sdk_luckycat_page_insert_window_" + ";key:" + key + ";result:" + result + ";common_params:" + buildCommonParams(pageInfo));
        JSONObject payload = new JSONObject();
        try {
            payload.put("key", key).put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventTracker.reportInsertWindow("ug_sdk_luckycat_page_insert_window", payload);
    }
    
    public void reportEvent(WebView webView, String event, String key, String value) {
        EventTracker.reportEvent(event, key, value, buildCommonParams(pageInfo));
    }
    
   
    public void notifyPageInvisible() {
        if (pageInfo != null) {
            // Records the template-loaded stage timing in PageInfo.
            pageInfo.onTemplateLoaded();
        }
    }
    
    public void notifyPageLoadUrl() {
        if (pageInfo != null) {
            // Records the resource-success stage timing in PageInfo.
            pageInfo.onResourceSuccess();
        }
    }
    
    public void setHtmlCached() {
        if (pageInfo != null) {
            pageInfo.htmlCache = true;
        }
    }
    
    public JSONObject getCommonParams() {
        return buildCommonParams(pageInfo);
    }

    /**
     * A null info yields an empty object. Any container type other than H5 or LYNX, including
     * null, is reported as "unknow", and booleans are sent as 1 or 0. Host and path are added only
     * when SchemaUtils accepts the URL. Any exception stops filling, and the partial object is
     * still returned: if the URL constructor throws, loading_status and every later key are
     * missing.
     */
    public static JSONObject buildCommonParams(PageInfo info) {
        if (info == null) {
            return new JSONObject();
        }
        JSONObject params = new JSONObject();
        try {
            String containerType = "unknow";
            if (info.containerType == ContainerType.H5) {
                containerType = "h5";
            } else if (info.containerType == ContainerType.LYNX) {
                containerType = "lynx";
            }
            params.put("container_type", containerType);
            params.put("container_status", "normal");
            params.put("page_visible", info.pageVisible ? 1 : 0);
            params.put("page_out", info.pageOut ? 1 : 0);
            params.put("page_load_type", info.loadType);
            if (info.loadReason != null) {
                params.put("reason", info.loadReason.reportName);
            }
            if (SchemaUtils.isValidUrl(info.url)) {
                URL url = new URL(info.url);
                params.put("host", url.getHost());
                params.put("path", url.getPath());
            }
            params.put("loading_status", info.loading ? 1 : 0);
            params.put("is_first_create", info.firstCreate ? 1 : 0);
            // is_precreate reflects the global pre-create setting, while is_current_precreate
            // tells whether this page's WebView was actually pre-created.
            params.put("is_precreate", ServiceStarter.precreateEnabler.isEnabled() ? 1 : 0);
            params.put("is_current_precreate", info.webViewPrecreated ? 1 : 0);
            params.put("is_ttwebview_enable", LuckyCatToBConfigManager.getInstance().isTtWebViewEnabled() ? 1 : 0);
            params.put("is_tab", info.isTab ? 1 : 0);
            params.put("webview_start_timestamp", info.webViewStartTime);
            params.put("webview_load_timestamp", info.resourceLoadTime);
            params.put("html_cache", info.htmlCache ? 1 : 0);
            params.put("url", info.url);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Throwable unused) {
        }
        return params;
    }
    
    public void reportResourceLoad(String url, int statusCode, int duration) {
        // Reports only after onWebViewCreated has stored a WebView, and only for non-empty URLs;
        // path and host are parsed with Uri.
        if (webView != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            EventTracker.reportResourceLoad(url, uri.getPath(), uri.getHost(), statusCode, duration, buildCommonParams(pageInfo));
        }
    }
    
    public void reportResourceError(String url, int errorCode, int duration) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            EventTracker.reportResourceError(url, uri.getPath(), uri.getHost(), errorCode, duration, buildCommonParams(pageInfo));
        }
    }
}
