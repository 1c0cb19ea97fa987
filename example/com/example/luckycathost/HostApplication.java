/*
 * Starts the SDK from Application.onCreate with a LuckyCatToBConfig assembled from small nested
 * config classes, and records what the SDK reports back in the static events and settings fields.
 * All of the SDK's network traffic goes through Network, and every call ends in send, which moves
 * the URL onto server() by keeping only its path and query. Account and AppLog share the static
 * userId: login sets it, isLogin and getUserId read it, and the common params carry it. Auth
 * reuses send for its token request. Ad answers every video request at once.
 */
package com.example.luckycathost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginInfo;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.callback.ILuckyCatToBAuthCallback;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBADConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBAppConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBAppLogConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBAuthConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBKeyConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBNetworkConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBPermissionConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBShareConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;
import com.tt.luckycat.game.LuckyCatSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The example host app: builds the SDK's config from small host services and starts the SDK.
 * Every request goes to the server named by the system property "luckycat.server"
 * (e.g. http://127.0.0.1:8765), whatever host the SDK's URL names. Sign-in and WeChat auth are
 * plain stand-ins: login always succeeds as user 10001, auth asks the server's token endpoint.
 */
public class HostApplication extends Application {

    /** What the SDK reported through the host: app-log events by name (and "init_callback"), in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /** The settings text the SDK last fetched, as its setting-update listener told the host. */
    public static volatile String settings;
    /**
     * Zero until Account.login runs, so before that isLogin is false and the common params carry
     * user_id=0. It is volatile because the SDK may read it from its own threads.
     */
    static volatile long userId;

    @Override
    public void onCreate() {
        super.onCreate();
        // initApplication comes first, and the init callback is registered before init is called,
        // so the callback is already in place whenever init reports completion.
        LuckyCatSdk.initApplication(this);
        LuckyCatSdk.getInstance().setInitCallback(() -> events.add("init_callback"));
        // The key config and the setting listener each have a single method, so they are given as
        // lambdas. The listener overwrites settings on each fetch, so only the latest text is
        // kept.
        LuckyCatSdk.getInstance().init(this, new LuckyCatToBConfig()
                .setNetworkConfig(new Network())
                .setAppConfig(new App())
                .setAppLogConfig(new AppLog())
                .setKeyConfig(() -> "wx_example_app")
                .setAccountConfig(new Account())
                .setAuthConfig(new Auth())
                .setADConfig(new Ad())
                .setPermissionConfig(new Permission())
                .setShareConfig(new Share())
                .setSettingUpdateListener(value -> settings = value));
    }

    static String server() {
        // Read on every call, not cached, so a property set before the application starts takes
        // effect. Without the property the local default is used.
        return System.getProperty("luckycat.server", "http://127.0.0.1:8765");
    }

    /** The same path and query on the stand-in server. */
    static String toServer(String url) {
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server() + (path < 0 ? "/" : url.substring(path));
    }

    static NetResponse send(String method, String url, JSONObject body, Map<String, String> headers,
            int timeout) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(5000);
        // The read timeout is the larger of the caller's value and 5000 ms. A 0 from the
        // two-argument executeGet gives 5000, and 15000 stays 15000. The connect timeout is always
        // 5000.
        conn.setReadTimeout(Math.max(timeout, 5000));
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        // Only a non-null body switches the request to output with a JSON content type.
        // executePost always passes a body, and the GET paths never do.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = conn.getResponseCode();
        // For codes of 400 and above the body is read from the error stream, so a failed call
        // still returns its content. A null stream leaves the content as an empty string instead
        // of failing.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(buf);
            in.close();
        }
        // The body is decoded as UTF-8 whatever charset the response declares, and the status code
        // is passed on unchanged.
        return new NetResponse(code, buf.toString("UTF-8"));
    }

    /**
     * Every host and prefix points at server(), so the URLs the SDK builds already target this
     * server before toServer rewrites them again.
     */
    static class Network implements ILuckyCatToBNetworkConfig {
        public String getHost() { return server(); }
        public String getUrlPrefix() { return server() + "/"; }
        public String getPageUrlPrefix() { return server() + "/luckycat/open_fission_falcon/"; }
        public String getAccountHost() { return server(); }
        public NetResponse executeGet(int timeOut, String url, Map<String, String> headers) throws Exception {
            return send("GET", url, null, headers, timeOut);
        }
        public NetResponse executeGet(String url, Map<String, String> headers) throws Exception {
            return send("GET", url, null, headers, 0);
        }
        public NetResponse executePost(int timeOut, String url, JSONObject postData,
                Map<String, String> headers) throws Exception {
            // A null postData is sent as {}, so every POST carries a JSON body.
            return send("POST", url, postData == null ? new JSONObject() : postData, headers, timeOut);
        }
        public int checkResponseException(Throwable e) { return -1; }
        public String filterUrlOnUIThread(Context context, String url) { return url; }
    }

    /**
     * Fixed values for the app identity and device ids. openSchema always returns false, and
     * goToTaskTab does nothing.
     */
    static class App implements ILuckyCatToBAppConfig {
        public int getAppId() { return 1128; }
        public String getAccountPlatformId() { return "example"; }
        public boolean openSchema(Context context, String schema) { return false; }
        public void goToTaskTab(Activity activity, String fragmentTag) {}
        public JSONObject getExtraConfig() { return new JSONObject(); }
        public String getOaid() { return "oaid-example"; }
        public String getAndroidId() { return "android-id-example"; }
    }

    static class AppLog implements ILuckyCatToBAppLogConfig {
        public String getDeviceId() { return "did-example"; }
        public String getInstallId() { return "iid-example"; }
        public void setAbSDKVersion(String version) {}
        public String getSsId() { return ""; }
        public String addCommonParams(String url, boolean isJson) {
            // Appends with "&" when the URL already has a "?", and with "?" otherwise. For
            // example, "/x" becomes "/x?device_id=did-example&user_id=0" before login. isJson is
            // ignored here and in putCommonParams.
            return url + (url.contains("?") ? "&" : "?") + "device_id=" + getDeviceId() + "&user_id=" + userId;
        }
        public void putCommonParams(Map<String, String> params, boolean isJson) {
            params.put("device_id", getDeviceId());
            params.put("user_id", String.valueOf(userId));
        }
        /**
         * Events are stored by name only and their params are dropped. Monitor events get a
         * "monitor:" prefix before the service name so they can be told apart in the same list.
         */
        public void onAppLogEvent(String event, JSONObject params) { events.add(event); }
        public void onMonitorEvent(MonitorEvent monitorEvent) { events.add("monitor:" + monitorEvent.getServiceName()); }
        public void onALogEvent(int level, String module, String tag, Throwable throwable) {}
        public void setAppLogInfo(String key, String value) {}
    }

    static class Account implements IAccountConfig {
        public void login(Activity activity, LoginType type, String extra, ILoginCallback callback) {
            // Every login type and extra succeeds at once on the calling thread. userId is set
            // before onSuccess, so isLogin is already true when the SDK reacts.
            userId = 10001;
            callback.onSuccess(new LoginInfo());
        }
        public boolean isLogin() { return userId != 0; }
        public long getUserId() { return userId; }
    }

    static class Auth implements ILuckyCatToBAuthConfig {
        public void authWechat(ILuckyCatToBAuthCallback callback) {
            // The token request runs on the calling thread, and its body is parsed as the result
            // JSON. Any exception, including a body that is not JSON, goes to onFailed with -1,
            // and String.valueOf turns a missing message into "null".
            try {
                JSONObject token = new JSONObject(send("GET", server()
                        + "/sns/oauth2/access_token?appid=wx_example_app&code=example", null, null, 0).getContent());
                callback.onSuccess(token);
            } catch (Exception e) {
                callback.onFailed(-1, String.valueOf(e.getMessage()));
            }
        }
    }

    /** Plays no video: reports it shown, watched and closed. */
    static class Ad implements ILuckyCatToBADConfig {
        public void startExcitingVideoAdV2(Context context, String taskKey, JSONObject extra,
                IRewardVideoAdCallback callback) {
            // The three events and onSuccess all fire synchronously, in show, complete, close
            // order, before this method returns. taskKey and extra are ignored.
            callback.onAdEvent(IRewardVideoAdCallback.EVENT_SHOW);
            callback.onAdEvent(IRewardVideoAdCallback.EVENT_COMPLETE);
            callback.onAdEvent(IRewardVideoAdCallback.EVENT_CLOSE);
            callback.onSuccess(new JSONObject());
        }
        /**
         * Does nothing and never calls back.
         */
        public void loadExcitingVideoAd(Context context, String taskKey, JSONObject extra,
                IRewardVideoAdCallback callback) {}
    }

    static class Permission implements ILuckyCatToBPermissionConfig {
        /**
         * Every permission counts as granted, and the request methods never call their callbacks.
         */
        public boolean hasPermission(Context context, String permission) { return true; }
        public void requestPermissions(Activity activity, String[] permissions, IPermissionsResultCallback callback) {}
        public void requestAllPermissions(Fragment fragment, String[] permissions, IPermissionsResultCallback callback) {}
        public void onRequestAllPermissionsResult(Fragment fragment, String[] permissions, int[] grantResults,
                boolean hasPermissionChanged) {}
        public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults,
                boolean hasPermissionChanged) {}
    }

    static class Share implements ILuckyCatToBShareConfig {
        /**
         * Returns false for every share request.
         */
        public boolean share(Activity activity, ShareInfo info) { return false; }
    }
}
