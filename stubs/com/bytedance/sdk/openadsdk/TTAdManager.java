// Stand-in for the outside ad SDK (com.bytedance.sdk.openadsdk): not the real library, only the
// members this project calls, with plain local behaviour (see TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** What TTAdSdk.getAdManager() answers: makes the ad loaders. */
public final class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
