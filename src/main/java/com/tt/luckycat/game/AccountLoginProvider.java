/*
 * Adapts the account dependency held by AccountDependHolder to the AccountProvider interface. Each
 * method reads the holder's accountConfig afresh on every call, and uses a fixed fallback when
 * none is registered. Login results from the account callback are forwarded into the luckycat
 * ILoginCallback.
 */
package com.tt.luckycat.game;

import android.app.Activity;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginError;
import com.bytedance.ug.product.depend.account.api.model.LoginInfo;
import com.bytedance.ug.product.depend.account.api.model.LoginType;

public final class AccountLoginProvider implements AccountProvider {
   
    @Override
    public final void login(Activity activity, com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback callback) {
        IAccountConfig accountConfig = AccountDependHolder.getInstance().accountConfig;
        // With no account config registered, login returns without ever invoking the callback, so
        // the caller gets neither success nor failure.
        if (accountConfig == null) {
            return;
        }
        // The account login is always requested with the WeChat login type; the anonymous callback
        // bridges account results into the luckycat callback.
        accountConfig.login(activity, LoginType.WECHAT, "", new ILoginCallback() {
            @Override
            public final void onSuccess(LoginInfo loginInfo) {
                if (callback != null) {
                    Logger.info("LuckyCatLogin", "login success");
                    callback.loginSuccess();
                }
            }

            @Override
            public final void onFailed(LoginError loginError) {
                if (callback != null) {
                    if (loginError != null) {
                        callback.loginFailed(loginError.getApiErrCode(), loginError.getApiErrMsg());
                    } else {
                        callback.loginFailed(-1, "login fail");
                    }
                    Logger.info("LuckyCatLogin", "login fail");
                }
            }
        });
    }

    @Override
    public final boolean isLoggedIn() {
        IAccountConfig accountConfig = AccountDependHolder.getInstance().accountConfig;
        // Without a registered config the user counts as logged out.
        if (accountConfig == null) {
            return false;
        }
        return accountConfig.isLogin();
    }

    @Override
    public final String getUserId() {
        IAccountConfig accountConfig = AccountDependHolder.getInstance().accountConfig;
        // The id is converted with String.valueOf; without a config an empty string comes back
        // instead.
        if (accountConfig == null) {
            return "";
        }
        return String.valueOf(accountConfig.getUserId());
    }
}
