// Stand-in for the outside ad SDK (com.bytedance.sdk.openadsdk): not the real library, only the
// members this project calls. Its rendered view is a plain placeholder: the word "AD" on one
// solid colour.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A loaded express (template) ad. render() builds its view and tells the interaction listener
 * onRenderSuccess(view, widthDp, heightDp) on the main thread. A long press on the view stands for
 * the user's "not interested" choice: the dislike callback gets onShow, then onSelected.
 */
public final class TTNativeExpressAd {
    /** Height in dp used when the slot leaves the height to the ad (0). */
    static final float DEFAULT_HEIGHT_DP = 60f;

    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp > 0 ? heightDp : DEFAULT_HEIGHT_DP;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** For ads that can be dismissed on their own (interstitial-like). */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    /** Carousel interval in ms; the stand-in has one placeholder, so nothing rotates. */
    public void setSlideIntervalTime(int intervalMillis) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * The activity is ignored; the real SDK uses it to show its own dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /**
     * Rendering never fails here, and onAdShow and onAdClicked are never called, unlike the real
     * SDK, which reports failures, impressions and clicks through this listener.
     */
    public void render() {
        TTAdNative.MAIN_HANDLER.post(() -> {
            View view = createPlaceholder();
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(view, widthDp, heightDp);
            }
        });
    }

    private View createPlaceholder() {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.GRAY);
        view.setMinWidth((int) (widthDp * density));
        view.setMinHeight((int) (heightDp * density));
        view.setOnLongClickListener(v -> {
            if (dislikeCallback != null) {
                dislikeCallback.onShow();
                dislikeCallback.onSelected(0, "not interested", false);
            }
            return true;
        });
        return view;
    }
}
