// Stand-in for the outside ad SDK (com.bytedance.sdk.openadsdk): not the real library, only the
// members this project calls. Loads serve local placeholder ads instead of fetching from a server.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads for a slot. Every answer comes on the main thread, posted after the call: a slot
 * without a code id gets onError(ERROR_CODE_NO_CODE_ID, ...); any other gets its ads at once.
 */
public final class TTAdNative {
    public static final int ERROR_CODE_NO_CODE_ID = 40006;
    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /** One full-screen video ad: loaded, then cached (the video is local, so at once). */
    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        MAIN_HANDLER.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(ERROR_CODE_NO_CODE_ID, "code id is empty");
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            // Here both cached callbacks follow the load at once; the real SDK reports caching
            // only after the video file has downloaded.
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener);
    }

    /** adCount express ads (at least one), each rendering a placeholder of the slot's size. */
    private void loadExpressAds(final AdSlot adSlot, final NativeExpressAdListener listener) {
        MAIN_HANDLER.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(ERROR_CODE_NO_CODE_ID, "code id is empty");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                ads.add(new TTNativeExpressAd(context, adSlot.getExpressViewAcceptedWidth(),
                        adSlot.getExpressViewAcceptedHeight()));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }
}
