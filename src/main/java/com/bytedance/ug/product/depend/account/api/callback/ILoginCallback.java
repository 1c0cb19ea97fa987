/*
 * Reports the outcome of IAccountConfig.login: LoginInfo on success, or a LoginError with code and
 * message on failure.
 */
package com.bytedance.ug.product.depend.account.api.callback;

import com.bytedance.ug.product.depend.account.api.model.LoginError;
import com.bytedance.ug.product.depend.account.api.model.LoginInfo;

public interface ILoginCallback {

    void onSuccess(LoginInfo loginInfo);

    void onFailed(LoginError loginError);
}
