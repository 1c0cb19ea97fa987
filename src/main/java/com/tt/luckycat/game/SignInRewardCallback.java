/*
 * Turns the sign-in check's Boolean answer into a CheckRewardResult for checkTaskReward's caller.
 * The result carries the task key and a get_reward schema naming sign_in, the pair that
 * handleRewardUri maps to the sign-in dialog.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SignInRewardCallback implements Function1 {
    final LuckyCatSdk outer;
    final ICheckRewardCallback callback;
    final String taskKey;

    public SignInRewardCallback(LuckyCatSdk outer, ICheckRewardCallback callback, String taskKey) {
        this.outer = outer;
        this.callback = callback;
        this.taskKey = taskKey;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean signInStatus = (Boolean) obj;
        // obj must be a non-null Boolean, since it is unboxed here; true gives status 0 and false
        // gives 1.
        int rewardStatus = signInStatus.booleanValue() ? 0 : 1;
        String schema = "intent://get_reward?task_key=sign_in";
        CheckRewardResult result = new CheckRewardResult(this.taskKey, rewardStatus, schema, null);
        this.callback.onSuccess(result);
        return Unit.INSTANCE;
    }
}
