/*
 * Takes no arguments and has no failure path: only completion is reported.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Called once, when the SDK has finished its setup.
 */
public interface ISdkInitCallback {

    void onSuccess();
}
