/*
 * The value it waits for is the device id, which it passes to the listener as the config string.
 * Timer tasks and the listener callback run on the Timer's own background thread, not the main
 * thread. Polling has no timeout, so it continues until the id appears.
 */
package com.tt.luckycat.game;

import android.text.TextUtils;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls LuckyCatToBConfigManager every 100 ms until a non-empty config appears. It then hands the
 * config to the listener once and cancels its own timer.
 */
public final class ConfigUpdateManager {

    public Timer timer;
    public TimerTask timerTask;
    private static final long POLL_INTERVAL = 100L;
    public ConfigUpdateListener listener;

    private ConfigUpdateManager() {
    }

    public static ConfigUpdateManager getInstance() {
        return Holder.getInstance();
    }

    public static final class Holder {

        private static ConfigUpdateManager INSTANCE = new ConfigUpdateManager();

        private Holder() {
        }

        public static ConfigUpdateManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 该方法用于开启定时器
     */
    public final void startPolling(ConfigUpdateListener configListener) {
        // A poller still waiting from an earlier start is replaced, not left running.
        stop();
        timer = new Timer();
        // Stored in a field read by the task, so each start replaces the previous listener.
        this.listener = configListener;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                String configString = LuckyCatToBConfigManager.getInstance().getDeviceId();
                if (TextUtils.isEmpty(configString)) {
                    // A null or empty id means not ready yet; the task returns and runs again on
                    // the next 100 ms tick.
                    return;
                } else {
                    Logger.debug("luckycat", "ConfigUpdateManager onConfigUpdate");
                    if (listener != null) {
                        listener.onConfigUpdate(configString);
                    }
                    //任务执行完成，回收定时器资源
                    stop();
                }
            }
        };
        // An initial delay of 0 means the first check happens immediately, then every
        // POLL_INTERVAL milliseconds.
        timer.schedule(timerTask, 0, POLL_INTERVAL);
    }

    /**
     * Nulling both fields lets a later startPolling or stop find nothing left to cancel.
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

    public interface ConfigUpdateListener {
        void onConfigUpdate(String config);
    }

}
