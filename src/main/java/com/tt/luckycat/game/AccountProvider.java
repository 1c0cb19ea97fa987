/*
 * What the SDK asks of the host account: login, login state and user id.
 */
package com.tt.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;

public interface AccountProvider {

    void login(Activity activity, ILoginCallback callback);

    boolean isLoggedIn();

    String getUserId();
}
