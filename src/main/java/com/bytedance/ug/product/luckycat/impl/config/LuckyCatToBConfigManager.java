/*
 * A single process-wide manager holds the host's config objects and forwards each SDK call to the
 * matching one. When that object is absent, it returns a fixed default (empty string, 0, false,
 * null or NetResponse.DEFAULT) or does nothing. init copies every sub-config out of a
 * LuckyCatToBConfig, so calls made earlier get those defaults. The timed GET and the POST calls
 * first ask NetworkGuard, then add headers from CommonHeaders and query parameters from
 * addCommonParams before the host's network config runs them. Common-parameter code also forces an
 * existing aid value to this app's id.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ug.product.luckycat.callback.ILuckyCatToBAuthCallback;
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK;
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.tt.luckycat.game.AccountDependHolder;
import com.tt.luckycat.game.AccountLoginProvider;
import com.tt.luckycat.game.HostVersionInfo;
import com.tt.luckycat.game.UrlParamUtils;
import com.tt.luckycat.game.CommonHeaders;
import com.tt.luckycat.game.NetworkGuard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Because it implements these interfaces itself, SDK code can use this one object wherever one of
 * those configs is expected.
 */
public class LuckyCatToBConfigManager implements ILuckyCatToBADConfig, ILuckyCatToBAppConfig,
        ILuckyCatToBAuthConfig, ILuckyCatToBPermissionConfig, ILuckyCatToBRedDotConfig,
        ILuckyCatToBShareConfig {

    /**
     * Filled by init from the LuckyCatToBConfig and null until then; the forwarding methods below
     * check their field for null before each call.
     */
    private ILuckyCatToBNetworkConfig mNetworkConfig;
    private ILuckyCatToBAppConfig mAppConfig;
    private ILuckyCatToBAppLogConfig mAppLogConfig;
    private ILuckyCatToBKeyConfig mKeyConfig;
    private ILuckyCatToBUpdateStateConfig mFunctionConfig;
    private ILuckyCatToBAuthConfig mAuthConfig;
    private ILuckyCatToBPermissionConfig mPermissionConfig;
    private ILuckyCatToBRedDotConfig mRedDotConfig;
    private ILuckyCatToBShareConfig mShareConfig;
    private ILuckyCatToBADConfig mADConfig;
    private ILuckyCatToBWebviewConfig mWebviewConfig;
    /**
     * Handed out as given by provideJsBridgeMethod, so it is null before init.
     */
    private List<Class<?>> mJsBridgeMethods;
    /** Told each fetched settings JSON; null when the host gave none. */
    public ILuckyCatToBSettingUpdateListener settingUpdateListener;
    public boolean configFlag;

    private Application mApplication;
    private Context mAppContext;

    /**
     * The first three are set by init and can be changed later through their setters;
     * mRedPacketUseMobileLogin is set only by its setter, so it starts false.
     */
    private boolean mIsDebug;
    private boolean mIsBoe;
    private boolean mIsMock;
    private boolean mRedPacketUseMobileLogin;

    /**
     * Returns the one shared instance, whose fields stay empty until init runs.
     */
    public static LuckyCatToBConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to reach the manager.
     */
    private LuckyCatToBConfigManager() {

    }

    /**
     * With a null application only mApplication changes, and it becomes null. With a null config
     * only the app context is taken and any earlier sub-configs stay. A later call overwrites
     * every field with the new config's values.
     */
    public void init(Application application, LuckyCatToBConfig config) {
        mApplication = application;
        if (mApplication == null) {
            return;
        }
        mAppContext = mApplication.getApplicationContext();
        if (config == null) {
            return;
        }

        if (config != null) {
            mNetworkConfig = config.getNetworkConfig();
            mAppConfig = config.getAppConfig();
            mAppLogConfig = config.getAppLogConfig();
            mKeyConfig = config.getKeyConfig();
            mFunctionConfig = config.getLuckyCatToBUpdateStateConfig();
            mAuthConfig = config.getAuthConfig();
            mPermissionConfig = config.getPermissionConfig();
            mRedDotConfig = config.getRedDotConfig();
            mShareConfig = config.getShareConfig();
            mADConfig = config.getADConfig();
            mWebviewConfig = config.getWebviewConfig();
            settingUpdateListener = config.getSettingUpdateListener();
            mJsBridgeMethods = config.getJsBridgeMethods();
            // The account config goes into the shared AccountDependHolder rather than a field
            // here; getUserId and isLogin read it from there.
            AccountDependHolder.getInstance().accountConfig = config.getAccountConfig();

            mIsDebug = config.isDebug();
            mIsBoe = config.isBoe();
            mIsMock = config.isMock();
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Gives 0, and isLogin gives false, when no account config was given.
     */
    public long getUserId() {
        AccountDependHolder accountDependHolder = AccountDependHolder.getInstance();
        if (accountDependHolder.accountConfig != null) {
            return accountDependHolder.accountConfig.getUserId();
        } else {
            return 0;
        }
    }

    public boolean isLogin() {
        AccountDependHolder accountDependHolder = AccountDependHolder.getInstance();
        if (accountDependHolder.accountConfig != null) {
            return accountDependHolder.accountConfig.isLogin();
        } else {
            return false;
        }
    }

    @Override
    public int getAppId() {
        if (mAppConfig != null) {
            return mAppConfig.getAppId();
        }
        return 0;
    }

    /**
     * Gives an empty string rather than null when there is no AppLog config; getInstallId and
     * getSsId follow the same rule.
     */
    public String getDeviceId() {
        if (mAppLogConfig != null) {
            return mAppLogConfig.getDeviceId();
        }
        return "";
    }

    public String getInstallId() {
        if (mAppLogConfig != null) {
            return mAppLogConfig.getInstallId();
        }
        return "";
    }

    /**
     * Ignored when no AppLog config was given.
     */
    public void setAbSDKVersion(String version) {
        if (mAppLogConfig == null) {
            return;
        }
        mAppLogConfig.setAbSDKVersion(version);
    }

    public String getSsId() {
        if (mAppLogConfig == null) {
            return "";
        }
        return mAppLogConfig.getSsId();
    }

    /**
     * The AppLog config adds its parameters first, then the aid query value is made to match
     * getAppId. For example, "?aid=13" with app id 1128 becomes "?aid=1128". A missing or empty
     * aid is not added. Before init getAppId is 0, so an existing aid becomes 0. A parse failure
     * is swallowed, and the URL reaches cleanUrl as it stood.
     */
    public String addCommonParams(String url, boolean isJson) {
        String tempUrl = url;
        if (mAppLogConfig != null) {
            tempUrl = mAppLogConfig.addCommonParams(tempUrl, isJson);
        }
        try {
            Uri uri = Uri.parse(tempUrl);
            String aid = uri.getQueryParameter("aid");
            String aidNew = String.valueOf(getAppId());
            if (!TextUtils.isEmpty(aid) && !aid.equals(aidNew)) {
                tempUrl = replaceUrlParamVal(tempUrl, "aid", aidNew);
            }
        } catch (Throwable th) {
        }
        return UrlParamUtils.cleanUrl(tempUrl);
    }

    private String replaceUrlParamVal(String srcUrl, String param, String value) {
        if (TextUtils.isEmpty(srcUrl) || TextUtils.isEmpty(param)) {
            return srcUrl;
        }
        // Every "param=..." run that starts a parameter, up to the next '&' or the end, is
        // replaced, e.g. "a=1&aid=13&oaid=5" with value 7 gives "a=1&aid=7&oaid=5".
        String regex = "(?<=[?&])(" + param + "=[^&]*)";
        String repl = param + "=" + value;
        return srcUrl.replaceAll(regex, repl);
    }


    /**
     * Writes into params in place, so params must be non-null and writable. The AppLog entries go
     * in first; the fixed SDK and host version pairs are put after them and replace any same keys.
     * The ssid is added only when it is non-empty. As in addCommonParams, an existing non-empty
     * aid is replaced by getAppId and a missing one is not added.
     */
    public void putCommonParams(Map<String, String> params, boolean isJson) {
        if (mAppLogConfig != null) {
            mAppLogConfig.putCommonParams(params, isJson);
        }
        params.put("luckycat_tob_version_name", "3.0.0");
        params.put("luckycat_tob_version_code", "300020");

        params.put("host_version_name", HostVersionInfo.getVersionName());
        params.put("host_version_code",
                String.valueOf(HostVersionInfo.getVersionCode()));

        String ssId = getSsId();
        if (!TextUtils.isEmpty(ssId)) {
            params.put("luckycat_tob_ssid", ssId);
        }
        try {
            String aid = params.get("aid");
            String aidNew = String.valueOf(getAppId());
            if (!TextUtils.isEmpty(aid) && !aid.equals(aidNew)) {
                params.put("aid", aidNew);
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public String getAccountPlatformId() {
        if (mAppConfig != null) {
            return mAppConfig.getAccountPlatformId();
        }
        return "";
    }

    /**
     * The network getters give an empty string when no network config was given.
     */
    public String getAccountHost() {
        if (mNetworkConfig != null) {
            return mNetworkConfig.getAccountHost();
        }

        return "";
    }

    public String getHost() {
        if (mNetworkConfig != null) {
            return mNetworkConfig.getHost();
        }

        return "";
    }

    public String getUrlPrefix() {
        if (mNetworkConfig != null) {
            return mNetworkConfig.getUrlPrefix();
        }

        return "";
    }

    public String getPageUrlPrefix() {
        if (mNetworkConfig != null) {
            return mNetworkConfig.getPageUrlPrefix();
        }

        return "";
    }

    /**
     * Prefix of the SDK's H5 pages; a page is getBaseUrl() + "page/" + its name.
     */
    public String getBaseUrl() {
        return getPageUrlPrefix();
    }

    /** The task page, which HtmlCache preloads. */
    public String getPreloadUrl() {
        return getBaseUrl() + "page/task";
    }

    /**
     * If NetworkGuard blocks the raw url, its blocked response returns before headers or the URL
     * are touched. Otherwise the common headers are copied into the caller's map, changing it and
     * replacing entries with the same keys; a null map becomes a new one. The URL then gets common
     * parameters, and NetResponse.DEFAULT returns when there is no network config.
     */
    public NetResponse executeGet(int timeOut, String url, Map<String, String> headers)
            throws Exception {
        if (NetworkGuard.instance.isBlocked(url)) {
            return NetworkGuard.instance.blockedResponse();
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.putAll(CommonHeaders.instance.getHeaders());
        String urlWithParams = addCommonParams(url, true);

        if (mNetworkConfig != null) {
            return mNetworkConfig.executeGet(timeOut, urlWithParams, headers);
        }

        return NetResponse.DEFAULT;
    }

    /**
     * Only the NetworkGuard check applies here. Unlike the timed overload, url and headers reach
     * the host unchanged, with no common headers or parameters.
     */
    public NetResponse executeGet(String url, Map<String, String> headers)
            throws Exception {
        if (NetworkGuard.instance.isBlocked(url)) {
            return NetworkGuard.instance.blockedResponse();
        }
        if (mNetworkConfig != null) {
            return mNetworkConfig.executeGet(url, headers);
        }

        return NetResponse.DEFAULT;
    }

    /**
     * Posts with no extra headers; the four-argument overload still adds the common ones.
     */
    public NetResponse executePost(int timeOut, String url, JSONObject postData)
            throws Exception {
        return executePost(timeOut, url, postData, null);
    }

    /**
     * Follows the same steps as the timed executeGet: guard check on the raw url, then common
     * headers merged into the caller's map (created if null), then common parameters on the URL,
     * then the host's network config or NetResponse.DEFAULT.
     */
    public NetResponse executePost(int timeOut, String url, JSONObject postData,
            Map<String, String> extraHeaders) throws Exception {
        if (NetworkGuard.instance.isBlocked(url)) {
            return NetworkGuard.instance.blockedResponse();
        }
        if (extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        extraHeaders.putAll(CommonHeaders.instance.getHeaders());
        String urlWithParams = addCommonParams(url, true);
        if (mNetworkConfig != null) {
            return mNetworkConfig.executePost(timeOut, urlWithParams, postData, extraHeaders);
        }
        return NetResponse.DEFAULT;
    }

    /**
     * Turns the map into a JSONObject body with one field per entry; a null map posts a null body.
     */
    public NetResponse executePost(int timeOut, String url, Map<String, String> data)
            throws Exception {
        if (data == null) {
            return executePost(timeOut, url, (JSONObject) null, null);
        }
        return executePost(timeOut, url, new JSONObject(data), null);
    }

    /**
     * Gives an empty string, not the given url, when no network config exists.
     */
    public String filterUrlOnUIThread(Context context, String url) {
        if (mNetworkConfig != null) {
            return mNetworkConfig.filterUrlOnUIThread(context, url);
        }
        return "";
    }

    public int checkResponseException(Throwable e) {
        if (mNetworkConfig != null) {
            return mNetworkConfig.checkResponseException(e);
        }
        return 0;
    }

    /**
     * Gives an empty string when no key config was given.
     */
    public String getWeiXinKey() {
        if (mKeyConfig != null) {
            return mKeyConfig.getWeiXinKey();
        }
        return "";
    }

    /**
     * The three logging hooks drop the event when no AppLog config was given.
     */
    public void onAppLogEvent(String event, JSONObject eventJson) {
        if (mAppLogConfig != null) {
            mAppLogConfig.onAppLogEvent(event, eventJson);
        }
    }

    public void onMonitorEvent(MonitorEvent monitorEvent) {
        if (mAppLogConfig != null) {
            mAppLogConfig.onMonitorEvent(monitorEvent);
        }
    }

    public void onALogEvent(int level, String module, String tag, Throwable throwable) {
        if (mAppLogConfig != null) {
            mAppLogConfig.onALogEvent(level, module, tag, throwable);
        }
    }

    /**
     * Without a webview config the defaults are TtWebView off, timer check on and a 10-second
     * loading timeout.
     */
    public boolean isTtWebViewEnabled() {
        return mWebviewConfig != null && mWebviewConfig.isTtWebViewEnabled();
    }

    public boolean isTimerCheckEnabled() {
        return mWebviewConfig == null || mWebviewConfig.isTimerCheckEnabled();
    }

    public int getLoadingTimeoutSeconds() {
        return mWebviewConfig != null ? mWebviewConfig.getLoadingTimeoutSeconds() : 10;
    }

    public List<Class<?>> provideJsBridgeMethod() {
        return mJsBridgeMethods;
    }

    /**
     * The four task switches read their keys through isExtraSwitchOn, so each stays on until the
     * host sets its key to false.
     */
    public boolean isRefreshEnabled() {
        return isExtraSwitchOn("enable_refresh");
    }

    public boolean isInviteCodeTaskEnabled() {
        return isExtraSwitchOn("enable_invite_code_task");
    }

    public boolean isProfitRemindTaskEnabled() {
        return isExtraSwitchOn("enable_profit_remind_task");
    }

    public boolean isRedPacketTaskEnabled() {
        return isExtraSwitchOn("enable_red_packet_task");
    }

    /** A switch of the host's extra config; on unless the host sets it false. */
    private boolean isExtraSwitchOn(String key) {
        JSONObject extra = getExtraConfig();
        // For example, extra {"enable_refresh": false} turns refresh off, while a missing key, a
        // null extra config or no app config leaves it on.
        return extra == null || extra.optBoolean(key, true);
    }

    /**
     * Creates a new AccountLoginProvider for each call and starts its login with the activity and
     * callback.
     */
    public void login(Activity activity, String platform, String extra, ILoginCallback callback) {
        new AccountLoginProvider().login(activity, callback);
    }

    /**
     * content must be non-null; its text is shown in a short toast.
     */
    public void showToast(Context context, ToastContent content) {
        Toast.makeText(context, content.getContent(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows nothing for a null or empty message.
     */
    public void showErrorToast(Context context, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These flags apply to the whole process; init sets them from the config and the setters
     * change them afterwards.
     */
    public boolean isDebug() {
        return mIsDebug;
    }

    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public boolean isBoe() {
        return mIsBoe;
    }

    public void setBoe(boolean isBoe) {
        mIsBoe = isBoe;
    }

    public void setAppLogInfo(String key, String value) {
        if (mAppLogConfig != null) {
            mAppLogConfig.setAppLogInfo(key, value);
        }
    }

    public boolean isMock() {
        return mIsMock;
    }

    public void setMock(boolean isMock) {
        mIsMock = isMock;
    }

    public boolean isRedPacketUseMobileLogin() {
        return mRedPacketUseMobileLogin;
    }

    public void setRedPacketUseMobileLogin(boolean redPacketUseMobileLogin) {
        mRedPacketUseMobileLogin = redPacketUseMobileLogin;
    }

    /**
     * The host's state config is told first, if one was given. LuckyCatSDK.onAccountRefresh is
     * then called with the same status either way.
     */
    public void updateLuckyCatStatues(boolean status) {
        if (mFunctionConfig != null) {
            mFunctionConfig.updateLuckyCatState(status);
        }
        LuckyCatSDK.onAccountRefresh(status);
    }

    /**
     * Without an auth config the callback is never called.
     */
    @Override
    public void authWechat(ILuckyCatToBAuthCallback callback) {
        if (mAuthConfig == null) {
            return;
        }
        mAuthConfig.authWechat(callback);
    }

    /**
     * Gives false when no permission config was given; the request methods then return without
     * calling their callback.
     */
    @Override
    public boolean hasPermission(Context context, String permission) {
        if (mPermissionConfig == null) {
            return false;
        }
        return mPermissionConfig.hasPermission(context, permission);
    }

    @Override
    public void requestPermissions(Activity activity, String[] permissions,
            IPermissionsResultCallback callback) {
        if (mPermissionConfig == null) {
            return;
        }
        mPermissionConfig.requestPermissions(activity, permissions, callback);
    }

    @Override
    public void requestAllPermissions(Fragment fragment, String[] permissions,
            IPermissionsResultCallback callback) {
        if (mPermissionConfig == null) {
            return;
        }
        mPermissionConfig.requestAllPermissions(fragment, permissions, callback);
    }

    @Override
    public void onRequestAllPermissionsResult(Fragment fragment, String[] permissions,
            int[] grantResults, boolean hasPermissionChanged) {
        if (mPermissionConfig == null) {
            return;
        }
        mPermissionConfig
                .onRequestAllPermissionsResult(fragment, permissions, grantResults,
                        hasPermissionChanged);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, String[] permissions,
            int[] grantResults, boolean hasPermissionChanged) {
        if (mPermissionConfig == null) {
            return;
        }
        mPermissionConfig
                .onRequestPermissionsResult(activity, permissions, grantResults,
                        hasPermissionChanged);
    }

    /**
     * Dropped when no red-dot config was given.
     */
    @Override
    public void updateRedDot(JSONObject redDotInfo) {
        if (mRedDotConfig == null) {
            return;
        }
        mRedDotConfig.updateRedDot(redDotInfo);
    }

    @Override
    public boolean share(Activity activity, ShareInfo info) {
        if (mShareConfig == null) {
            return false;
        }
        return mShareConfig.share(activity, info);
    }

    /**
     * Reads red_packet_dialog_default_data from the host's extra config. It gives an empty string
     * when there is no app config, no extra config or no such key.
     */
    public String getDefaultRedPacketData() {
        JSONObject jsonObject;
        if (mAppConfig != null && (jsonObject = mAppConfig.getExtraConfig()) != null) {
            return jsonObject.optString("red_packet_dialog_default_data", "");
        }
        return "";
    }

    @Override
    public boolean openSchema(Context context, String schema) {
        if (mAppConfig != null) {
            return mAppConfig.openSchema(context, schema);
        }
        return false;
    }

    @Override
    public void goToTaskTab(Activity activity, String fragmentTag) {
        if (mAppConfig != null) {
            mAppConfig.goToTaskTab(activity, fragmentTag);
        }
    }

    /**
     * Null when there is no app config; isExtraSwitchOn reads null as every switch on.
     */
    @Override
    public JSONObject getExtraConfig() {
        if (mAppConfig != null) {
            return mAppConfig.getExtraConfig();
        }
        return null;
    }

    /**
     * Reads luckycat_coin_alias with the same empty-string fallbacks.
     */
    public String getCoinAlias() {
        JSONObject jsonObject = null;
        if (mAppConfig != null && (jsonObject = mAppConfig.getExtraConfig()) != null) {
            return jsonObject.optString("luckycat_coin_alias", "");
        }
        return "";
    }

    /**
     * Gives an empty string when there is no app config; getAndroidId does the same.
     */
    @Override
    public String getOaid() {
        if (mAppConfig != null) {
            return mAppConfig.getOaid();
        }
        return "";
    }

    @Override
    public String getAndroidId() {
        if (mAppConfig != null) {
            return mAppConfig.getAndroidId();
        }
        return "";
    }

    /**
     * Without an ad config both ad calls are dropped and finishCallback is never invoked.
     */
    @Override
    public void startExcitingVideoAdV2(Context context, String taskKey, JSONObject extra,
            IRewardVideoAdCallback finishCallback) {
        if (mADConfig != null) {
            mADConfig.startExcitingVideoAdV2(context, taskKey, extra, finishCallback);
        }
    }

    @Override
    public void loadExcitingVideoAd(Context context, String taskKey, JSONObject extra,
            IRewardVideoAdCallback finishCallback) {
        if (mADConfig != null) {
            mADConfig.loadExcitingVideoAd(context, taskKey, extra, finishCallback);
        }
    }

    /**
     * The JVM initializes this holder, and so creates the manager, on the first getInstance call.
     * Class initialization runs only once, so one instance exists even when several threads make
     * that first call together.
     */
    static final class InstanceHolder {

        private InstanceHolder() {

        }

        private static LuckyCatToBConfigManager instance = new LuckyCatToBConfigManager();
    }

}
