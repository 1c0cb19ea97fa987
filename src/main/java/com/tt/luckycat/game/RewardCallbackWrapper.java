/*
 * Wraps a reward callback so that, when showToast is set, the user also sees the outcome before
 * the caller hears of it. On success a toast is built from the reward data and shown only when
 * parsing yields content. On failure the error message is shown as a toast. The caller's callback
 * then gets the same arguments.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;

import org.json.JSONObject;

public final class RewardCallbackWrapper implements IGetRewardCallback {
    final LuckyCatSdk outer;
    final boolean showToast;
    final IGetRewardCallback callback;

    public RewardCallbackWrapper(LuckyCatSdk outer, boolean showToast, IGetRewardCallback callback) {
        this.outer = outer;
        this.showToast = showToast;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(JSONObject rewardData) {
        if (this.showToast) {
            ToastContent toastContent = SchemaOpener.parseToastContent(rewardData);
            // Reward data without toast content shows nothing but still reaches the caller.
            if (toastContent != null) {
                LuckyCatToBConfigManager manager = LuckyCatToBConfigManager.getInstance();
                manager.showToast(manager.getAppContext(), toastContent);
            }
        }
        this.callback.onSuccess(rewardData);
    }

    @Override
    public final void onFailed(int errorCode, String errorMsg) {
        if (this.showToast) {
            LuckyCatToBConfigManager manager = LuckyCatToBConfigManager.getInstance();
            manager.showErrorToast(manager.getAppContext(), errorMsg);
        }
        this.callback.onFailed(errorCode, errorMsg);
    }
}
