/*
 * Connects schema opening to a reward callback. When SchemaOpener reports the opened view as
 * exposed, the caller's onSuccess runs with a null first argument and the exposed view.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView;
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener;

import org.jetbrains.annotations.NotNull;

public final class ExposeCallback implements IViewExposedListener {
    final LuckyCatSdk outer;
    final IGoRewardCallback callback;

    public ExposeCallback(LuckyCatSdk outer, IGoRewardCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public final void onExpose(@NotNull IExposeView exposeView) {
        this.callback.onSuccess(null, exposeView);
    }
}
