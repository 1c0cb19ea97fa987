/*
 * Runs up to three feature tasks in a fixed order: invite code, profit remind, then red packet.
 * Each task is gated by its own switch in LuckyCatToBConfigManager and then by login state. The
 * switches are read on every runAll call, so later calls follow the current config.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

public final class TaskDispatcher {


    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    static final class Holder {
        private Holder() {
        }

        static TaskDispatcher INSTANCE = new TaskDispatcher();
    }

    public final void runAll() {
        if (LuckyCatToBConfigManager.getInstance().isInviteCodeTaskEnabled()) {
            runInviteCodeTasks();
        }
        if (LuckyCatToBConfigManager.getInstance().isProfitRemindTaskEnabled()) {
            runProfitTasks();
        }
        if (LuckyCatToBConfigManager.getInstance().isRedPacketTaskEnabled()) {
            runRedPacketTasks();
        }
    }

    private static void runInviteCodeTasks() {
        // The invite-code task runs only for logged-out users, the reverse of the other two tasks.
        if (LuckyCatToBConfigManager.getInstance().isLogin()) {
            return;
        }
        DebugConfig.Holder.getInstance().start();
    }


    private static void runProfitTasks() {
        // Profit reminders are shown only when a user is logged in.
        if (!LuckyCatToBConfigManager.getInstance().isLogin()) {
            return;
        }
        ProfitRemindManager.getInstance().showProfitRemind();
    }

    private static void runRedPacketTasks() {
        // Red-packet popups also require a logged-in user.
        if (!LuckyCatToBConfigManager.getInstance().isLogin()) {
            return;
        }
        PopupManager.getInstance().showPopup();
    }


}
