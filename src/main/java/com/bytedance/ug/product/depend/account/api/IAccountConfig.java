/*
 * Lets the SDK sign the user in through the host. login reports through its callback, while
 * isLogin and getUserId answer from the host's current state.
 */
package com.bytedance.ug.product.depend.account.api;

import android.app.Activity;

import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginType;

/**
 * The host's account: login and the current user.
 */
public interface IAccountConfig {

    void login(Activity activity, LoginType type, String extra, ILoginCallback callback);

    boolean isLogin();

    long getUserId();
}
