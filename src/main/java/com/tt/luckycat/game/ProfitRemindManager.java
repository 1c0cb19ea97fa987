package com.tt.luckycat.game;

import android.app.Activity;

public final class ProfitRemindManager {
    /**
     * Stored in seconds. 0, the default when nothing is saved, allows a remind immediately.
     */
    long nextRemindTime;
    volatile boolean remindShowing = false;

    public static ProfitRemindManager getInstance() {
        return InstanceHolder.instance;
    }

    private ProfitRemindManager() {
        SettingsManager.Holder.getInstance();
        this.nextRemindTime = SharePrefHelper.getInstance().getLong("key_next_profit_remind_time", 0);
    }

    final static class InstanceHolder {
        private InstanceHolder() {}
        static final ProfitRemindManager instance = new ProfitRemindManager();
    }

    public final void showProfitRemind() {
        // Check if remind is currently showing
        if (this.remindShowing) return;

        // Next remind time is stored in seconds
        long currentTime = System.currentTimeMillis();
        // Converted to milliseconds before comparing: a stored 100 means 100,000 ms.
        if (currentTime < this.nextRemindTime * 1000L) return;

        // Mark remind as showing
        this.remindShowing = true;

        // There is no minimum interval here, unlike PopupManager. After a failure nextRemindTime
        // is unchanged, so the next call retries at once.
        ProfitRemindRequest request = new ProfitRemindRequest(new ProfitRemindRequest.Callback() {

            @Override
            public final void onSuccess(ProfitRemindModel remindModel) {
                // Update next remind time
                ProfitRemindManager.this.nextRemindTime = remindModel.nextRemindTime;

                // Store the updated remind time in preferences

                // Persisted before the dialog shows, so the next remind time survives a restart
                // even if no dialog appears.
                SharePrefHelper.getInstance().putLong("key_next_profit_remind_time", ProfitRemindManager.this.nextRemindTime);

                // Clear remind showing flag
                remindShowing = false;

                // Show the profit remind dialog
                showRemindDialog(remindModel);
            }

            @Override
            public final void onFailed() {
                // Clear remind showing flag on failure
                remindShowing = false;
            }
        });

        ThreadUtils.execute(request);
    }

    private static void showRemindDialog(ProfitRemindModel remindModel) {
        // Get top activity
        Activity activity = ActivityTracker.Holder.getInstance().getTopActivity();
        if (activity == null) return;

        // Create profit remind dialog
        ProfitRemindDialog dialog = new ProfitRemindDialog(activity, remindModel, null);

        // Show dialog if it was created successfully
        if (dialog.dialog != null) {
            dialog.dialog.show();
        }

        EventTracker.track("profit_remind");
    }
}
