/*
 * Skips all work when the config manager reports no login. Otherwise it starts the sign-in check
 * and asks for a reward-change notification. Holder.getInstance hands out the single instance,
 * which is created when Holder is first loaded.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Refreshes the account-bound task state: for a signed-in user it asks the server for today's
 * sign-in state (SigninManager.checkSignIn, whose answer AccountEventDispatcher hands to the
 * host's red dot) and has the reward-change listener re-query the balances. Runs at init and on
 * every account refresh.
 */
public final class TaskRefresher {

    /**
     * The private constructor leaves Holder.INSTANCE as the only instance.
     */
    private TaskRefresher() {
    }

    public static final class Holder {
        private static final TaskRefresher INSTANCE = new TaskRefresher();

        private Holder() {
        }

        public static TaskRefresher getInstance() {
            return INSTANCE;
        }
    }

    public final void refresh() {
        if (!LuckyCatToBConfigManager.getInstance().isLogin()) {
            Logger.d("pangrowth-luckycat", "task refresh skipped: not logged in");
            return;
        }
        SigninManager.checkSignIn(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean needSignIn) {
                Logger.d("pangrowth-luckycat", "task refresh: need sign in " + needSignIn);
                return Unit.INSTANCE;
            }
        });
        // This runs right after checkSignIn returns, not from inside its callback, so it does not
        // wait for the sign-in answer.
        LuckyCatSdk.getInstance().notifyRewardChange(true, 0, 0);
    }
}
