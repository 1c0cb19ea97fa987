/*
 * Fakes the host app's side of the LuckyCat SDK for Robolectric tests, with all state held in
 * static fields that the tests read and change. config() builds a LuckyCatToBConfig whose GET and
 * POST calls all go through answer(). answer() records each call in requests and replies from the
 * first entry in routes whose key ends the URL path. App-log, monitor, open-schema and ad calls
 * are appended to events as strings. Login and the reward ad answer synchronously on the calling
 * thread. Nothing here resets routes, requests, events, userId or adWatched, so each test must set
 * what it relies on before install() or its own init, then use await() to let posted work finish.
 */
package com.tt.luckycat.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.product.depend.account.api.callback.ILoginCallback;
import com.bytedance.ug.product.depend.account.api.model.LoginInfo;
import com.bytedance.ug.product.depend.account.api.model.LoginType;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBADConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBAppConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBAppLogConfig;
import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBNetworkConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' host: a network config answering from the test's routes (path suffix -> answer),
 * an app log that records events, a login that succeeds, and a reward ad that is watched.
 */
public final class TestHost {

    /**
     * One recorded network call; body is null for every GET, since both executeGet overloads pass
     * null.
     */
    public static final class Request {
        public final String method;
        public final String url;
        public final JSONObject body;

        Request(String method, String url, JSONObject body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        /**
         * Reads only the URL's query string, so for a POST the JSON fields must be read from body;
         * an absent parameter gives null.
         */
        public String param(String name) {
            return Uri.parse(url).getQueryParameter(name);
        }
    }

    /**
     * An exception thrown here is not caught in answer(), so it leaves executeGet/executePost as a
     * failed request; WithdrawTest throws an IOException this way.
     */
    public interface Answer {
        String answer(Request request) throws Exception;
    }

    /**
     * Keys are path suffixes matched with endsWith against the URL path, without its query.
     * ConcurrentHashMap has no iteration order, so when two keys end the same path, which one
     * answers is not fixed.
     */
    public static final Map<String, Answer> routes = new ConcurrentHashMap<>();
    /**
     * Every call is kept in arrival order, matched or not. The copy-on-write list lets SDK threads
     * add while a test reads or clears it.
     */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    /** App-log events as "name params". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A value of 0 means logged out for isLogin(), and login() sets it back to 10001. It is read
     * at call time by addCommonParams and putCommonParams, so a change shows in later requests.
     */
    public static volatile long userId = 10001;
    public static volatile String deviceId = "did-test";
    /**
     * The same object is handed out on each call, so a test's later puts are seen without a new
     * config.
     */
    public static volatile JSONObject extraConfig = new JSONObject();
    /** When false, the reward ad fails instead of being watched. */
    public static volatile boolean adWatched = true;

    /**
     * For example, ok(obj) gives {"err_no":0,"err_tips":"","data":obj}; with org.json, putting
     * null removes the key, so ok(null) has no data field.
     */
    public static String ok(Object data) throws Exception {
        return new JSONObject().put("err_no", 0).put("err_tips", "").put("data", data).toString();
    }

    /**
     * Unlike ok(), this answer has no data field. It is still served with HTTP 200 by answer(), so
     * only err_no marks the failure.
     */
    public static String error(int code, String tips) throws Exception {
        return new JSONObject().put("err_no", code).put("err_tips", tips).toString();
    }

    /**
     * Scans from the newest call backwards, so it returns the latest request whose path ends with
     * the suffix. It returns null when there is none, including after requests was cleared.
     */
    public static Request last(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (Uri.parse(requests.get(i).url).getPath().endsWith(pathSuffix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * The request is recorded before matching, so unmatched calls and throwing answers also show
     * up in requests. A path no route ends gives 404 with an empty body, and a null path never
     * matches.
     */
    static NetResponse answer(String method, String url, JSONObject body) throws Exception {
        Request request = new Request(method, url, body);
        requests.add(request);
        String path = Uri.parse(url).getPath();
        for (Map.Entry<String, Answer> route : routes.entrySet()) {
            if (path != null && path.endsWith(route.getKey())) {
                return new NetResponse(200, route.getValue().answer(request));
            }
        }
        return new NetResponse(404, "");
    }

    public static LuckyCatToBConfig config() {
        return new LuckyCatToBConfig()
                .setNetworkConfig(new ILuckyCatToBNetworkConfig() {
                    // Every host and prefix points at the same fake base, so every endpoint the
                    // SDK builds from them reaches answer().
                    public String getHost() { return "https://reward-api.example"; }
                    public String getUrlPrefix() { return "https://reward-api.example/"; }
                    public String getPageUrlPrefix() { return "https://reward-api.example/luckycat/open_fission_falcon/"; }
                    public String getAccountHost() { return "https://reward-api.example"; }
                    // The timeout and headers are ignored, so both GET overloads behave alike.
                    public NetResponse executeGet(int timeOut, String url, Map<String, String> headers) throws Exception {
                        return answer("GET", url, null);
                    }
                    public NetResponse executeGet(String url, Map<String, String> headers) throws Exception {
                        return answer("GET", url, null);
                    }
                    public NetResponse executePost(int timeOut, String url, JSONObject postData,
                            Map<String, String> headers) throws Exception {
                        return answer("POST", url, postData);
                    }
                    // Every throwable maps to -1.
                    public int checkResponseException(Throwable e) { return -1; }
                    public String filterUrlOnUIThread(Context context, String url) { return url; }
                })
                .setAppConfig(new ILuckyCatToBAppConfig() {
                    public int getAppId() { return 1128; }
                    public String getAccountPlatformId() { return "test"; }
                    // Only records the schema and reports it handled; nothing is opened.
                    public boolean openSchema(Context context, String schema) {
                        events.add("host_open_schema " + schema);
                        return true;
                    }
                    public void goToTaskTab(Activity activity, String fragmentTag) {}
                    public JSONObject getExtraConfig() { return extraConfig; }
                    public String getOaid() { return "oaid"; }
                    public String getAndroidId() { return "aid"; }
                })
                .setAppLogConfig(new ILuckyCatToBAppLogConfig() {
                    public String getDeviceId() { return deviceId; }
                    public String getInstallId() { return "iid-test"; }
                    public void setAbSDKVersion(String version) {}
                    public String getSsId() { return ""; }
                    public String addCommonParams(String url, boolean isJson) {
                        return url + (url.contains("?") ? "&" : "?") + "user_id=" + userId;
                    }
                    public void putCommonParams(Map<String, String> params, boolean isJson) {
                        params.put("user_id", String.valueOf(userId));
                    }
                    // Recorded as the event name, a space, then the params JSON, so tests can
                    // match with a regex.
                    public void onAppLogEvent(String event, JSONObject params) { events.add(event + " " + params); }
                    // Only the service name of a monitor event is kept.
                    public void onMonitorEvent(MonitorEvent event) { events.add("monitor " + event.getServiceName()); }
                    public void onALogEvent(int level, String module, String tag, Throwable throwable) {}
                    public void setAppLogInfo(String key, String value) {}
                })
                .setKeyConfig(() -> "wx_test")
                .setAccountConfig(new IAccountConfig() {
                    // Always succeeds synchronously, whatever the login type, and restores userId
                    // to 10001 before the callback, so the SDK sees a logged-in user at once.
                    public void login(Activity activity, LoginType type, String extra, ILoginCallback callback) {
                        userId = 10001;
                        callback.onSuccess(new LoginInfo());
                    }
                    public boolean isLogin() { return userId != 0; }
                    public long getUserId() { return userId; }
                })
                .setADConfig(new ILuckyCatToBADConfig() {
                    // All callbacks run on the caller's thread before this returns. With adWatched
                    // set, they come as SHOW, CLOSE, then onSuccess; otherwise SHOW, then
                    // onFailed(-3, ...).
                    public void startExcitingVideoAdV2(Context context, String adId, JSONObject extra,
                            IRewardVideoAdCallback callback) {
                        events.add("ad_start " + adId);
                        callback.onAdEvent(IRewardVideoAdCallback.EVENT_SHOW);
                        if (adWatched) {
                            callback.onAdEvent(IRewardVideoAdCallback.EVENT_CLOSE);
                            callback.onSuccess(new JSONObject());
                        } else {
                            callback.onFailed(-3, "ad closed early");
                        }
                    }
                    // Does nothing and never calls back.
                    public void loadExcitingVideoAd(Context context, String adId, JSONObject extra,
                            IRewardVideoAdCallback callback) {}
                });
    }

    /** Sets up the config manager from config(); LuckyCatSdk's own init is the init test's. */
    public static void install() {
        // Initializes the config manager with Robolectric's application; the SDK's config lookups
        // depend on it, so it must run before them.
        LuckyCatToBConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), config());
    }

    /** Runs the main looper until the condition holds, for at most 5 s of background work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each round and gives up after 500 rounds of 10 ms, about 5
        // s, without failing, so the caller's assertion decides. The last idle runs even when the
        // condition already holds, so tasks posted just before are flushed.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
