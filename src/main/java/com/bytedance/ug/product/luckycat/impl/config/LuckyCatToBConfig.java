/*
 * Fluent holder of the host services passed to init. Each setter stores one value and returns
 * this, so calls chain in any order, and a later call overwrites an earlier one for the same part.
 * Getters return exactly what was set: null for parts never set, and false for the three flags
 * unless they were set. Nothing is validated or copied on the way in, so the jsBridgeMethods list
 * is shared with the caller and later changes to it show through.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;

import java.util.List;

/**
 * What the host hands to LuckyCatSdk.init: its own services and flags. Every part may be left
 * null; the manager then answers neutral values.
 */
public class LuckyCatToBConfig {

    private ILuckyCatToBNetworkConfig networkConfig;
    private ILuckyCatToBAppConfig appConfig;
    private ILuckyCatToBAppLogConfig appLogConfig;
    private ILuckyCatToBKeyConfig keyConfig;
    private ILuckyCatToBUpdateStateConfig updateStateConfig;
    private ILuckyCatToBAuthConfig authConfig;
    private ILuckyCatToBPermissionConfig permissionConfig;
    private ILuckyCatToBRedDotConfig redDotConfig;
    private ILuckyCatToBShareConfig shareConfig;
    private ILuckyCatToBADConfig adConfig;
    private ILuckyCatToBWebviewConfig webviewConfig;
    private ILuckyCatToBSettingUpdateListener settingUpdateListener;
    private IAccountConfig accountConfig;
    /**
     * Holds classes, not instances; null unless setJsBridgeMethods is called.
     */
    private List<Class<?>> jsBridgeMethods;
    /**
     * debug, boe and mock are plain flags, all false unless set.
     */
    private boolean debug;
    private boolean boe;
    private boolean mock;

    public ILuckyCatToBNetworkConfig getNetworkConfig() { return networkConfig; }
    public ILuckyCatToBAppConfig getAppConfig() { return appConfig; }
    public ILuckyCatToBAppLogConfig getAppLogConfig() { return appLogConfig; }
    public ILuckyCatToBKeyConfig getKeyConfig() { return keyConfig; }
    /**
     * The getter's name differs from its field and its setter: what setUpdateStateConfig stores is
     * what getLuckyCatToBUpdateStateConfig returns.
     */
    public ILuckyCatToBUpdateStateConfig getLuckyCatToBUpdateStateConfig() { return updateStateConfig; }
    public ILuckyCatToBAuthConfig getAuthConfig() { return authConfig; }
    public ILuckyCatToBPermissionConfig getPermissionConfig() { return permissionConfig; }
    public ILuckyCatToBRedDotConfig getRedDotConfig() { return redDotConfig; }
    public ILuckyCatToBShareConfig getShareConfig() { return shareConfig; }
    /**
     * Paired with setADConfig and backed by adConfig; the capitalised AD appears only in the
     * accessor names.
     */
    public ILuckyCatToBADConfig getADConfig() { return adConfig; }
    public ILuckyCatToBWebviewConfig getWebviewConfig() { return webviewConfig; }
    public ILuckyCatToBSettingUpdateListener getSettingUpdateListener() { return settingUpdateListener; }
    public IAccountConfig getAccountConfig() { return accountConfig; }
    public List<Class<?>> getJsBridgeMethods() { return jsBridgeMethods; }
    public boolean isDebug() { return debug; }
    public boolean isBoe() { return boe; }
    public boolean isMock() { return mock; }

    public LuckyCatToBConfig setNetworkConfig(ILuckyCatToBNetworkConfig c) { networkConfig = c; return this; }
    public LuckyCatToBConfig setAppConfig(ILuckyCatToBAppConfig c) { appConfig = c; return this; }
    public LuckyCatToBConfig setAppLogConfig(ILuckyCatToBAppLogConfig c) { appLogConfig = c; return this; }
    public LuckyCatToBConfig setKeyConfig(ILuckyCatToBKeyConfig c) { keyConfig = c; return this; }
    public LuckyCatToBConfig setUpdateStateConfig(ILuckyCatToBUpdateStateConfig c) { updateStateConfig = c; return this; }
    public LuckyCatToBConfig setAuthConfig(ILuckyCatToBAuthConfig c) { authConfig = c; return this; }
    public LuckyCatToBConfig setPermissionConfig(ILuckyCatToBPermissionConfig c) { permissionConfig = c; return this; }
    public LuckyCatToBConfig setRedDotConfig(ILuckyCatToBRedDotConfig c) { redDotConfig = c; return this; }
    public LuckyCatToBConfig setShareConfig(ILuckyCatToBShareConfig c) { shareConfig = c; return this; }
    public LuckyCatToBConfig setADConfig(ILuckyCatToBADConfig c) { adConfig = c; return this; }
    public LuckyCatToBConfig setWebviewConfig(ILuckyCatToBWebviewConfig c) { webviewConfig = c; return this; }
    public LuckyCatToBConfig setSettingUpdateListener(ILuckyCatToBSettingUpdateListener l) { settingUpdateListener = l; return this; }
    public LuckyCatToBConfig setAccountConfig(IAccountConfig c) { accountConfig = c; return this; }
    public LuckyCatToBConfig setJsBridgeMethods(List<Class<?>> methods) { jsBridgeMethods = methods; return this; }
    public LuckyCatToBConfig setDebug(boolean d) { debug = d; return this; }
    public LuckyCatToBConfig setBoe(boolean b) { boe = b; return this; }
    public LuckyCatToBConfig setMock(boolean m) { mock = m; return this; }
}
