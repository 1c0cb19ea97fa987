/*
 * A process-wide holder of the host's account config; the public field stays null until set.
 */
package com.tt.luckycat.game;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;

/**
 * Holds the host's account config, set by the config manager's init.
 */
public final class AccountDependHolder {

    public IAccountConfig accountConfig;

    private static final AccountDependHolder INSTANCE = new AccountDependHolder();

    public static AccountDependHolder getInstance() {
        return INSTANCE;
    }
}
