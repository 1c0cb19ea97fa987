package com.tt.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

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
        SharePrefHelper prefHelper = SharePrefHelper.getInstance();
        long storedTime = prefHelper.getLong("key_next_profit_remind_time", 0);
        this.nextRemindTime = storedTime;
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
                long remindTime = remindModel.nextRemindTime;
                ProfitRemindManager.this.nextRemindTime = remindTime;

                // Store the updated remind time in preferences
                SharePrefHelper prefHelper = SharePrefHelper.getInstance();
                long reminderTime = ProfitRemindManager.this.nextRemindTime;
                SharePrefHelper prefs = prefHelper;

                // Persisted before the dialog shows, so the next remind time survives a restart
                // even if no dialog appears.
                prefs.putLong("key_next_profit_remind_time", reminderTime);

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

        LuckyCatToBConfigManager.getInstance();

        // Create profit remind dialog
        ProfitRemindDialog profitRemindDialog = new ProfitRemindDialog(activity, remindModel, null);
        ProfitRemindDialog dialog = profitRemindDialog;

        // Show dialog if it was created successfully
        if (profitRemindDialog.dialog != null) {
            dialog.dialog.show();
        }

        EventTracker.track("profit_remind");
    }
}
