/*
 * Holds one page's load state and stage timings, filled in by PageHookReporter. Timestamps start
 * at INVALID_TIMESTAMP and durations at INVALID_DURATION, both -1. Each stage method records its
 * timestamp once and derives a duration from the earlier stage it depends on. A repeated stage or
 * a missing earlier one sets hasTimingError and leaves that duration at -1. The stages run from
 * page load start, through resource loaded (startLoadUrlTime), template loaded and resource
 * success, to page load end.
 */
package com.tt.luckycat.game;

public final class PageInfo {
    private static final String LOG_TAG = "PageInfo";

    public long insertWindowTime;
    public long errorTime;
    public long precreateTime;
    public long reloadTime;
    public long nativeHookStartTime;
    public ContainerType containerType;
    public String loadType = "";
    public PageLoadReason loadReason;
    public boolean pageOut = false;
    public boolean pageVisible = false;
    public boolean firstCreate;
    public boolean webViewPrecreated;
    public boolean isTab;
    public long webViewStartTime;
    public boolean loading = false;
    public boolean htmlCache;
    public String url = "";
    /**
     * Set by PageHookReporter.onPageLoadStart; every stage duration chains back to it.
     */
    public long pageLoadStartTime = INVALID_TIMESTAMP;
    public long loadingShowTime;
    public long nativeHookFinishTime;
    public long loadingDismissTime;
    public long startLoadUrlTime = INVALID_TIMESTAMP;
    public long loadTemplateTime = INVALID_TIMESTAMP;
    public long loadResourceSuccessTime = INVALID_TIMESTAMP;
    public long pageLoadEndTime = INVALID_TIMESTAMP;
    public long firstResourceLoadTime;
    public long webViewCreatedTime;
    public long resourceLoadTime;
    public long startLoadUrlDuration = INVALID_DURATION;
    public long loadTemplateDuration = INVALID_DURATION;
    public long resourceFromTemplateDuration = INVALID_DURATION;
    public long pageLoadDuration = INVALID_DURATION;
    public long resourceLoadDuration = INVALID_DURATION;
    public long resourceToPageEndDuration = INVALID_DURATION;
    /**
     * Once set, this flag stays true; no method here clears it.
     */
    public boolean hasTimingError = false;
    public static final long INVALID_TIMESTAMP = -1;
    public static final long INVALID_DURATION  = -1;
    public String htmlCacheKey;

    /**
     * Copies only the listed fields. The stage timestamps, durations, hasTimingError, firstCreate,
     * isTab, webViewPrecreated, webViewCreatedTime and htmlCacheKey are left at their defaults in
     * the new object.
     */
    private static PageInfo copy(PageInfo pageInfo) {
        PageInfo copy = new PageInfo();
        copy.url = pageInfo.url;
        copy.loadReason = pageInfo.loadReason;
        copy.webViewStartTime = pageInfo.webViewStartTime;
        copy.pageLoadStartTime = pageInfo.pageLoadStartTime;
        copy.loadingShowTime = pageInfo.loadingShowTime;
        copy.containerType = pageInfo.containerType;
        copy.pageOut = pageInfo.pageOut;
        copy.pageVisible = pageInfo.pageVisible;
        copy.loadType = pageInfo.loadType;
        copy.loading = pageInfo.loading;
        copy.nativeHookStartTime = pageInfo.nativeHookStartTime;
        copy.nativeHookFinishTime = pageInfo.nativeHookFinishTime;
        copy.loadingDismissTime = pageInfo.loadingDismissTime;
        copy.insertWindowTime = pageInfo.insertWindowTime;
        copy.errorTime = pageInfo.errorTime;
        copy.reloadTime = pageInfo.reloadTime;
        copy.precreateTime = pageInfo.precreateTime;
        copy.htmlCache = pageInfo.htmlCache;
        return copy;
    }

    /**
     * firstResourceLoadTime is set only on the first call, while resourceLoadTime moves forward on
     * every call. The stage timestamp is taken by a second clock read, so it can trail
     * resourceLoadTime by a millisecond. For example, a page start at 1000 and a first call at
     * 1200 give a startLoadUrlDuration of 200; a second call only sets hasTimingError.
     */
    public final void onResourceLoaded() {
        Logger.info(LOG_TAG, "onLoadResourceSuccess");
        long currentTimeMillis = System.currentTimeMillis();
        if (this.firstResourceLoadTime <= 0) {
            this.firstResourceLoadTime = currentTimeMillis;
        }
        this.resourceLoadTime = currentTimeMillis;
        if (this.startLoadUrlTime != INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mStartLoadUrlTimestamp != -1");
            this.hasTimingError = true;
            return;
        }
        this.startLoadUrlTime = System.currentTimeMillis();
        if (this.pageLoadStartTime == INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mPageLoadStartTimestamp == -1");
            this.hasTimingError = true;
            return;
        }
        this.startLoadUrlDuration = this.startLoadUrlTime - this.pageLoadStartTime;
    }

    /**
     * The template timestamp is kept even when startLoadUrlTime is missing; only the duration is
     * skipped.
     */
    public final void onTemplateLoaded() {
        Logger.info(LOG_TAG, "onLoadResourceSuccess");
        if (this.loadTemplateTime != INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mLoadTemplateSuccessTimestamp != -1");
            this.hasTimingError = true;
            return;
        }
        this.loadTemplateTime = System.currentTimeMillis();
        if (this.startLoadUrlTime == INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mStartLoadUrlTimestamp == -1");
            this.hasTimingError = true;
            return;
        }
        this.loadTemplateDuration = this.loadTemplateTime - this.startLoadUrlTime;
    }

    /**
     * Two durations are derived. For example, with startLoadUrlTime 1200, template 1500 and
     * success 1800, resourceLoadDuration is 600 and resourceFromTemplateDuration is 300. A missing
     * template stage still leaves the first duration set.
     */
    public final void onResourceSuccess() {
        Logger.info(LOG_TAG, "onLoadResourceSuccess");
        if (this.loadResourceSuccessTime != INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mLoadResourceSuccessTimestamp != -1");
            this.hasTimingError = true;
            return;
        }
        this.loadResourceSuccessTime = System.currentTimeMillis();
        if (this.startLoadUrlTime == INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mStartLoadUrlTimestamp == -1");
            this.hasTimingError = true;
            return;
        }
        this.resourceLoadDuration = this.loadResourceSuccessTime - this.startLoadUrlTime;
        if (this.loadTemplateTime == INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mLoadTemplateSuccessTimestamp == -1");
            this.hasTimingError = true;
            return;
        }
        this.resourceFromTemplateDuration = this.loadResourceSuccessTime - this.loadTemplateTime;
    }

    /**
     * pageLoadDuration is computed whenever the start is known. A failed load returns before
     * resourceToPageEndDuration without flagging a timing error; only successful loads require the
     * resource-success stage.
     */
    public final void onPageLoadEnd(boolean isSuccess) {
        Logger.info(LOG_TAG, "onPageLoadEnd");
        if (this.pageLoadEndTime != INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mPageLoadEndTimestamp != -1");
            this.hasTimingError = true;
            return;
        }
        this.pageLoadEndTime = System.currentTimeMillis();
        if (this.pageLoadStartTime == INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mPageLoadStartTimestamp == -1");
            this.hasTimingError = true;
            return;
        }
        this.pageLoadDuration = this.pageLoadEndTime - this.pageLoadStartTime;
        if (!isSuccess) {
            return;
        }
        if (this.loadResourceSuccessTime == INVALID_TIMESTAMP) {
            Logger.info(LOG_TAG, "mLoadResourceSuccessTimestamp == -1");
            this.hasTimingError = true;
            return;
        }
        this.resourceToPageEndDuration = this.pageLoadEndTime - this.loadResourceSuccessTime;
    }
}
