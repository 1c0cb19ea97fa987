/*
 * All three answers take no arguments, so they are fixed per host and cannot vary by page or load.
 */
package com.bytedance.ug.product.luckycat.impl.config;

/**
 * WebView switches of the task page. Without an instance the manager answers false, true and 10.
 */
public interface ILuckyCatToBWebviewConfig {

    boolean isTtWebViewEnabled();

    /** Whether the page's loading timeout timer runs. */
    boolean isTimerCheckEnabled();

    int getLoadingTimeoutSeconds();
}
