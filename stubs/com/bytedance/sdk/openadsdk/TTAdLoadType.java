// Stand-in for the outside ad SDK (com.bytedance.sdk.openadsdk): not the real library, only the
// members this project calls.
package com.bytedance.sdk.openadsdk;

/** Whether an ad is loaded to be shown now or ahead of time; the stand-in loads both alike. */
public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
