/*
 * Routes account events through one shared instance: a string event is logged and, only for the
 * refresh event, triggers a task refresh; a JSON object is forwarded to the config manager's red
 * dot update.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import org.json.JSONObject;

/**
 * Hands account-bound changes on: "onAccountRefresh" (the host's account changed) refreshes the
 * task state for the new account; account data fetched from the server (the sign-in state) goes
 * to the host's red dot.
 */
public final class AccountEventDispatcher {
    public static final String EVENT_ACCOUNT_REFRESH = "onAccountRefresh";

    private AccountEventDispatcher() {
    }

    /**
     * The nested Holder creates the instance when Holder is first loaded, so it is made lazily
     * without locks.
     */
    public static final class Holder {
        private static final AccountEventDispatcher INSTANCE = new AccountEventDispatcher();

        private Holder() {
        }

        public static AccountEventDispatcher getInstance() {
            return INSTANCE;
        }
    }

    public static AccountEventDispatcher getInstance() {
        return Holder.getInstance();
    }

    public final void dispatch(String event) {
        Logger.d("pangrowth-luckycat", "account event " + event);
        if (EVENT_ACCOUNT_REFRESH.equals(event)) {
            TaskRefresher.Holder.getInstance().refresh();
        }
    }

    public final void dispatch(JSONObject data) {
        // Null data is dropped, so the red dot is never updated with nothing.
        if (data == null) {
            return;
        }
        LuckyCatToBConfigManager.getInstance().updateRedDot(data);
    }
}
