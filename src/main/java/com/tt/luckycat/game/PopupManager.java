package com.tt.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.redpacket.Reason;

public final class PopupManager {
    private long lastPopupTime = 0L;
    volatile boolean popupShowing = false;

    public static PopupManager getInstance() {
        return InstanceHolder.instance;
    }

    private PopupManager() {}

    final static class InstanceHolder {
        private InstanceHolder() {}

        public static final PopupManager instance = new PopupManager();
    }

    /**
     * Throttled to one request per 60,000 ms: with a popup at t=0, a call at 59,999 ms is ignored
     * and one at 60,000 ms proceeds. The time is recorded before the request, so a failed request
     * still uses up the window.
     */
    public final void showPopup() {
        // Check if popup is already showing
        if (this.popupShowing) return;

        // Check if 60 seconds since last popup
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - this.lastPopupTime;
        if (elapsed < 60000L) return;

        // Update last popup time
        this.lastPopupTime = System.currentTimeMillis();
        // Mark popup as showing
        this.popupShowing = true;

        RedPopupApi.fetchRedPopup(new RedPopupCallback() {
            @Override
            public final void onSuccess(RedPopupModel popupModel) {
                // The flag covers only the request in flight and is cleared before the dialog
                // shows.
                popupShowing = false;
                showPopupDialog(popupModel);
            }

            @Override
            public final void onFail() {
                popupShowing = false;
            }
        });
    }

    private static void showPopupDialog(RedPopupModel popupModel) {
        // Get top activity
        Activity activity = ActivityTracker.Holder.getInstance().getTopActivity();
        // With no top activity the popup is dropped.
        if (activity == null) {
            RedPacketReporter.reportRedPacketNotShow(Reason.NO_ACTIVITY);
            return;
        }

        // Create and show popup dialog
        PopupDialog dialog = new PopupDialog(activity, popupModel, null);

        // Show the dialog if it was created successfully
        if (dialog.dialog != null) {
            dialog.dialog.show();
        }

        EventTracker.track("pop_up");
    }
}
