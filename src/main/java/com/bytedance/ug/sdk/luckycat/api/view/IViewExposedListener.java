/*
 * Host listener told, with a non-null view, when an SDK view is exposed.
 */
package com.bytedance.ug.sdk.luckycat.api.view;

import org.jetbrains.annotations.NotNull;

public interface IViewExposedListener {

    void onExpose(@NotNull IExposeView exposeView);
}
