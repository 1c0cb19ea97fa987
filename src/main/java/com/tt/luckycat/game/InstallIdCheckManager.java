/*
 * Polls for the install id on a background Timer thread. It calls the argument-less listener once
 * the id is non-empty, then cancels its timer. The install id itself is not passed to the
 * listener. Entry points are private, and the listener runs on the timer thread.
 */
package com.tt.luckycat.game;

import android.text.TextUtils;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls every 100 ms until LuckyCatToBConfigManager reports a non-empty install id, then tells the
 * listener and stops its own timer.
 */
public final class InstallIdCheckManager {

    Timer timer;
    TimerTask timerTask;
    private static final long POLL_INTERVAL = 100L;
    private InstallIdListener listener;

    private InstallIdCheckManager() {
    }

    private static InstallIdCheckManager getInstance() {
        return Holder.INSTANCE;
    }

    static final class Holder {
        private static InstallIdCheckManager INSTANCE = new InstallIdCheckManager();
    }

    /**
     * 该方法用于开启定时器
     */
    private void startPolling(InstallIdListener installIdListener) {
        // Each call creates a new Timer and overwrites the timer and task fields.
        timer = new Timer();
        this.listener = installIdListener;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LuckyCatToBConfigManager manager = LuckyCatToBConfigManager.getInstance();
                // A missing manager is treated like an empty id, so polling keeps going instead of
                // throwing.
                String installId = manager != null ? manager.getInstallId() : "";
                if (TextUtils.isEmpty(installId)) {
                    return;
                } else {
                    Logger.debug("luckycat", "InstallIdCheckManager onInstallIdUpdate");
                    if (listener != null) {
                        listener.onInstallIdUpdated();
                    }
                    //任务执行完成，回收定时器资源
                    stop();
                }
            }
        };
        // The first check runs at once, then repeats every POLL_INTERVAL milliseconds until an id
        // is seen.
        timer.schedule(timerTask, 0, POLL_INTERVAL);
    }

    /**
     * Cancelling from inside the running task lets that run finish and stops later ones.
     */
    private void stop() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public interface InstallIdListener {
        void onInstallIdUpdated();
    }

}
