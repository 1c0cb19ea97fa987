// Stand-in for the outside ad SDK (com.bytedance.sdk.openadsdk): not the real library, only the
// members this project calls. Nothing is drawn: showing plays a "video" of VIDEO_MILLIS.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * A loaded full-screen video ad. Showing it tells the interaction listener onAdShow (posted to the
 * main thread), then, VIDEO_MILLIS later, onVideoComplete and onAdClose. An ad shows once.
 */
public final class TTFullScreenVideoAd {
    public static final long VIDEO_MILLIS = 3000L;

    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and nothing is drawn; unlike the real SDK, onAdVideoBarClick and
     * onSkippedVideo are never called.
     */
    public void showFullScreenVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        TTAdNative.MAIN_HANDLER.post(() -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        TTAdNative.MAIN_HANDLER.postDelayed(() -> {
            if (listener != null) {
                listener.onVideoComplete();
                listener.onAdClose();
            }
        }, VIDEO_MILLIS);
    }
}
