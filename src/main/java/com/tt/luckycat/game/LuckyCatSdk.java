/*
 * The single entry point host code calls to start the reward SDK and to reach its tasks, rewards,
 * schemas and network requests. init sets up the config manager and helper services, then
 * initConfig takes one of two paths. With a device id already known it finishes setup at once;
 * otherwise it starts polling and finishes later through ConfigUpdateCallback. onDeviceIdUpdate
 * finishes setup only once: it fetches settings, hooks activity tracking and fires the init
 * callbacks. Most request methods wrap their callback in a runnable for ThreadUtils.execute, while
 * the listener fields hold one reward-change callback and one CPM callback for the notify methods.
 */
package com.tt.luckycat.game;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ICpmCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetNoticeInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardOneTimeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetUserInfoCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ILuckyCatJsBridge;
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardChangeListener;
import com.bytedance.ug.sdk.luckycat.api.callback.ISdkInitCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskRewardListener;
import com.bytedance.ug.sdk.luckycat.api.callback.ITimerTaskCallback;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward;
import com.bytedance.ug.sdk.luckycat.api.reward_video.RewardVideoManager;
import com.bytedance.ug.sdk.luckycat.api.task.ITimerTask;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class LuckyCatSdk {
    public Application application;
    public Context appContext;
    /**
     * Fired and then cleared by onDeviceIdUpdate; a callback set after setup has completed is
     * never fired, because later calls return early.
     */
    ISdkInitCallback initCallback;
    /**
     * No method of this class assigns it; onDeviceIdUpdate fires it right after initCallback and
     * clears it the same way.
     */
    ISdkInitCallback pendingInitCallback;
    /**
     * Set in init just before initConfig, so a device id known at init completes setup at once.
     * It is volatile so the write is seen by threads calling isInitialized or onDeviceIdUpdate.
     */
    public volatile boolean initialized = false;
    /**
     * Makes onDeviceIdUpdate finish setup once; it is set only when a non-empty id arrives, so an
     * empty id leaves a later call free to complete.
     */
    private volatile boolean deviceIdUpdated = false;
    private static final String LOG_TAG = "luckycat";


    /**
     * Private so that the only instance is the one InstanceHolder creates.
     */
    private LuckyCatSdk() {}


    public static LuckyCatSdk getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Sets up only ActivityTracker with the application; it does not touch the config manager, the
     * stored application or the initialized flag.
     */
    public static void initApplication(Application application) {
        ActivityTracker.Holder.getInstance().init(application);
    }

    /**
     * Order matters here. LuckyCatToBConfigManager is set up first because initConfig and the later
     * steps read the device id, config provider and preload URL from it.
     */
    public final void init(Application application, LuckyCatToBConfig config) {
        this.application = application;
        this.appContext = application.getApplicationContext();
        LuckyCatToBConfigManager.getInstance().init(application, config);
        SdkInitializer.getInstance().init(application);
        ServiceStarter.start(application);
        TaskDataLoader.load();
        TaskRefresher.Holder.getInstance().refresh();
        HtmlCache.preload(LuckyCatToBConfigManager.getInstance().getPreloadUrl());
        this.initialized = true;
        initConfig();
    }

    /**
     * Sets InitStateTracker to 1, which onDeviceIdUpdate later resets to 0, and runs the one-time
     * history upgrade. It then chooses how the device id arrives: immediately on this thread, or
     * later from polling.
     */
    private void initConfig() {
        InitStateTracker.setState(1);
        upgradeHistoryData();
        String deviceId = LuckyCatToBConfigManager.getInstance().getDeviceId();
        // TextUtils.isEmpty treats null and "" alike, so either one takes the polling path.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.d(LOG_TAG, "onConfigUpdate from ConfigUpdateManager");
            ConfigUpdateManager.Holder.getInstance().startPolling(new ConfigUpdateCallback(this));
        } else {
            Logger.d(LOG_TAG, "onConfigUpdate from self");
            onDeviceIdUpdate(deviceId);
        }
    }

    /**
     * Synchronized, so the direct call from initConfig and a polling callback cannot both pass the
     * deviceIdUpdated check and run completion twice. The method does nothing before init sets
     * initialized, after an earlier completion, or for a null or empty id. An empty id leaves
     * deviceIdUpdated false, so a later id can still complete setup.
     */
    public final synchronized void onDeviceIdUpdate(String deviceId) {
        Logger.d("pangrowth-luckycat", "onDeviceIdUpdate");
        if (!initialized) return;

        Logger.d("pangrowth-luckycat", "onDeviceIdUpdate : has init");
        if (deviceIdUpdated) return;

        if (!TextUtils.isEmpty(deviceId)) {
            // Set before any callback runs, so a call back into this method from a callback on the
            // same thread returns early.
            deviceIdUpdated = true;
            SettingsManager settings = SettingsManager.Holder.getInstance();

            // Determine whether to enable init settings
            boolean enable;
            // Every missing piece defaults to enabled: no manager, no extra config, or an extra
            // config without enable_init_settings all give true. For example, extra
            // {"enable_init_settings": false} skips the settings fetch.
            boolean hasConfigProvider = LuckyCatToBConfigManager.getInstance() != null;
            if (hasConfigProvider) {
                JSONObject extra = LuckyCatToBConfigManager.getInstance().getExtraConfig();
                if (extra != null) {
                    enable = extra.optBoolean("enable_init_settings", true);
                } else {
                    enable = true;
                }
            } else {
                enable = true;
            }

            // Execute settings fetch if enabled
            if (enable) {
                // The fetch goes to ThreadUtils.execute with SettingsFetchCallback bound to the
                // settings manager; the steps below do not wait on its result.
                ThreadUtils.execute(new RequestWrapper(new SettingsFetchCallback(settings)));
            }

            // Register activity lifecycle callbacks
            ActivityTracker tracker = ActivityTracker.Holder.getInstance();
            // Registers the tracker callback only while the tracker's initialized flag is false.
            // application is set here because init stores it before it sets initialized.
            if (!tracker.initialized) {
                this.application.registerActivityLifecycleCallbacks(new ActivityTrackerCallback(tracker));
            }

            // Invoke init callback if present
            if (initCallback != null) {
                // Each callback is nulled after it fires so no later path can fire it again.
                initCallback.onSuccess();
                initCallback = null;
            }
            if (pendingInitCallback != null) {
                pendingInitCallback.onSuccess();
                pendingInitCallback = null;
            }

            // Resets the init state from the 1 set in initConfig to 0 only after both callbacks
            // have fired, then announces completion.
            InitStateTracker.setState(0);
            InitCompleteNotifier.notifyComplete();
        }
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Replaces any earlier callback that has not fired yet; it takes effect only if set before
     * onDeviceIdUpdate completes.
     */
    public final void setInitCallback(ISdkInitCallback callback) {
        this.initCallback = callback;
    }

    /**
     * notifyTaskReward calls these in the order they were added. A listener added twice is called
     * twice, and remove drops only its first occurrence.
     */
    public List<ITaskRewardListener> taskRewardListeners = new ArrayList<>();

    public final void addTaskRewardListener(ITaskRewardListener listener) {
        taskRewardListeners.add(listener);
    }

    public final void removeTaskRewardListener(ITaskRewardListener listener) {
        taskRewardListeners.remove(listener);
    }

    /**
     * The request helpers below follow this pattern: each wraps its arguments and callback in a
     * request runnable and hands it to ThreadUtils.execute.
     */
    public static void queryUserInfo(IGetUserInfoCallback callback) {
        ThreadUtils.execute(new UserInfoRequest(callback));
    }

    public static void requestNetworkGet(String url, IRequestNetworkCallback callback) {
        ThreadUtils.execute(new NetworkGetRequest(url, callback));
    }

    public static void requestNetworkGetWithFlag(String url, IRequestNetworkCallback callback, boolean unused) {
        ThreadUtils.execute(new NetworkGetRequest(url, callback, false));
    }

    public static void requestNetworkPost(String url, JSONObject body, IRequestNetworkCallback callback) {
        ThreadUtils.execute(new NetworkPostRequest(url, body, callback));
    }

    public static void requestNetworkPostWithFlag(String url, JSONObject body, IRequestNetworkCallback callback, boolean unused) {
        ThreadUtils.execute(new NetworkPostRequest(url, body, callback, false));
    }

    public static void setDebugMode(boolean debug) {
        DebugConfig.Holder.getInstance().debugMode = debug;
    }

    /**
     * Reads the same flag as isInitialized.
     */
    public final boolean isInitializedAlt() {
        return this.initialized;
    }

    private static boolean isConfigFlagSet() {
        return LuckyCatToBConfigManager.getInstance().configFlag;
    }

    public static void requestReward(String taskKey, JSONObject extraData, IGetRewardCallback callback) {
        ThreadUtils.execute(new RewardRequest(taskKey, extraData, callback));
    }

    /**
     * Unlike requestReward, this wraps the callback in RewardCallbackWrapper, so when showToast is
     * true a success or error toast is shown before the caller's callback runs; forceNetwork is
     * passed to the request.
     */
    public final void requestRewardWithToast(String taskKey, JSONObject extraData, boolean showToast, boolean forceNetwork, IGetRewardCallback callback) {
        IGetRewardCallback wrappedCallback = new RewardCallbackWrapper(this, showToast, callback);
        ThreadUtils.execute(new RewardWithToastRequest(taskKey, extraData, forceNetwork, wrappedCallback));
    }

    public static void requestNetwork(String taskKey, IRequestNetworkCallback callback) {
        ThreadUtils.execute(new NetworkRequest(taskKey, callback));
    }

    public static void queryNoticeInfo(IGetNoticeInfoCallback callback) {
        Logger.d(LOG_TAG, "queryNoticeInfo");
        ThreadUtils.execute(new NoticeInfoRequest(callback));
    }

    /**
     * notifyRewardChange also uses this to fetch current gold and cash when a query is needed.
     */
    public static void queryCurrentReward(IGetRewardOneTimeCallback callback) {
        Logger.d(LOG_TAG, "queryCurrentReward");
        ThreadUtils.execute(new CurrentRewardRequest(callback));
    }

    /**
     * When clearCache is set, DebugConfig is reset with update(null, true) before the refresh
     * event. The event is dispatched only when LuckyCatToBConfigManager has refresh enabled.
     */
    public static void onAccountChanged(boolean clearCache) {
        if (clearCache) {
            DebugConfig.Holder.getInstance().update(null, true);
        }
        if (LuckyCatToBConfigManager.getInstance().isRefreshEnabled()) {
            AccountEventDispatcher.Holder.getInstance().dispatch("onAccountRefresh");
        }
    }

    /**
     * Only asks ActivityTracker to run its auto tasks; no state held by this class is cleared.
     */
    public static void release() {
        ActivityTracker.Holder.getInstance().runAutoTasks();
    }

    /**
     * Replaces any earlier listener, then calls notifyRewardChange with isNeedQuery true, so the
     * new listener gets queried gold and cash rather than the zeros passed here.
     */
    public final void registerRewardChangeListener(IRewardChangeListener listener) {
        Logger.d(LOG_TAG, "registerRewardChangeListener");
        this.rewardChangeListener = listener;
        notifyRewardChange(true, 0, 0);
    }

    public final void unregisterRewardChangeListener() {
        Logger.d(LOG_TAG, "unregisterTaskRewardListener");
        this.rewardChangeListener = null;
    }

    /**
     * Does nothing when no listener is registered. With isNeedQuery false the given numbers go
     * straight to the listener, so (false, 10, 5) delivers 10 and 5. With true the numbers are
     * ignored and the listener gets the values returned by queryCurrentReward.
     */
    public final void notifyRewardChange(boolean isNeedQuery, int newGold, int newCash) {
        Logger.d(LOG_TAG, "notifyRewardChange isNeedQuery: " + isNeedQuery + " coin: " + newGold + " cash: " + newCash);

        if (this.rewardChangeListener == null) return;

        if (!isNeedQuery) {
            this.rewardChangeListener.notifyRewardChange(newGold, newCash);
        } else {
            queryCurrentReward(new IGetRewardOneTimeCallback() {
                @Override
                public final void onSuccess(int gold, int cash) {
                    // The listener may have been unregistered while the query ran.
                    IRewardChangeListener listener = LuckyCatSdk.this.rewardChangeListener;
                    if (listener != null) {
                        listener.notifyRewardChange(gold, cash);
                    }
                }

                // A failed query leaves the listener without an update.
                @Override
                public final void onFailed(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Only one CPM callback is held. Registering replaces the previous one, and notifyCpmGet and
     * notifyCpmError drop events while none is set.
     */
    public final void registerCpmListener(ICpmCallback callback) {
        Logger.d(LOG_TAG, "registerCpmListener");
        this.cpmCallback = callback;
    }

    public final void unregisterCpmListener() {
        Logger.d(LOG_TAG, "unregisterCpmListener");
        this.cpmCallback = null;
    }

    public final void notifyCpmGet(int cpm, JSONObject extraData) {
        if (this.cpmCallback != null) {
            this.cpmCallback.onCpmGet(cpm, extraData);
        }
    }

    public final void notifyCpmError(int errorCode, String errorMsg) {
        if (this.cpmCallback != null) {
            this.cpmCallback.onError(errorCode, errorMsg);
        }
    }

    /**
     * Runs the migration once per stored preferences. The flag is written only after migrate
     * returns, so if migrate throws, the next startup tries again.
     */
    private static void upgradeHistoryData() {
        boolean hasUpgraded = SharePrefHelper.getInstance().getBoolean("key_had_upgrade_history_data", Boolean.FALSE);
        if (hasUpgraded) return;

        // Execute data migration
        UpgradeMigrator.Holder.getInstance().migrate();

        // Mark migration as complete
        SharePrefHelper.getInstance().putBoolean("key_had_upgrade_history_data", true);
    }

    /**
     * Listeners must not add or remove listeners inside onTaskReward, since changing the ArrayList
     * during this for-each loop makes it throw ConcurrentModificationException.
     */
    public final void notifyTaskReward(TaskReward taskReward) {
        for (ITaskRewardListener listener : taskRewardListeners) {
            listener.onTaskReward(taskReward);
        }
    }

    /**
     * Opens the schema and routes the exposure event to callback.onSuccess through ExposeCallback.
     */
    private void openSchemeWithCallback(Context context, String scheme, IGoRewardCallback callback) {
        SchemaOpener.openSchema(context, scheme, new ExposeCallback(this, callback));
    }

    /**
     * Dispatches on the URI host. start_reward_video passes task_key and rit_id to
     * RewardVideoManager, and either may be null when absent from the query. Any other host does
     * nothing. For example, get_reward with task_key=treasure shows the treasure dialog.
     */
    private static void handleRewardUri(Context context, String scheme, IGoRewardCallback callback) {
        Uri uri = Uri.parse(scheme);
        String taskKey = uri.getQueryParameter("task_key");
        String host = uri.getHost();

        switch (host) {
            case "get_reward":
                // A missing or empty task_key, or a key other than sign_in and treasure, shows no
                // dialog and never calls callback.
                if (taskKey != null && !taskKey.isEmpty()) {
                    if (taskKey.equals("sign_in")) {
                        SigninManager.showDialog(context, callback);
                    } else if (taskKey.equals("treasure")) {
                        TreasureRewardManager.showDialog(context, callback);
                    }
                }
                break;
            case "start_reward_video":
                String ritId = uri.getQueryParameter("rit_id");
                RewardVideoManager.INSTANCE.startRewardVideo(context, taskKey, ritId, callback);
                break;
            default:
                break;
        }
    }

    public static ILuckyCatJsBridge getJsBridge() {
        return null;
    }

    public static ITaskTabFragment createTaskTabFragment() {
        return new TaskTabFragment();
    }

    public static boolean isSchemeValid(String scheme) {
        return SchemaUtils.isSchemeValid(scheme);
    }

    public static boolean openSchemaUrl(Context context, String schema) {
        return SchemaOpener.openSchema(context, schema);
    }

    public static ITimerTask createTimerTask(ITimerTaskCallback callback) {
        return new TimerTaskImpl(callback);
    }

    /**
     * Returns false for a null model without opening anything; otherwise it returns SchemaOpener's
     * result for the model's schema string.
     */
    public final boolean openSchema(Context context, SchemaModel schemaModel) {
        if (schemaModel != null) {
            String url = schemaModel.toSchema();
            return SchemaOpener.openSchema(context, url);
        }
        return false;
    }

    /**
     * Routes by task key. sign_in goes through SignInRewardCallback, which builds the result from
     * the signed-in flag, and meal and treasure go to their own managers.
     */
    public final void checkTaskReward(String taskKey, ICheckRewardCallback callback) {
        switch (taskKey) {
            case "sign_in":
                SigninManager.checkSignIn(new SignInRewardCallback(this, callback, taskKey));
                break;

            case "meal":
                MealRewardManager.checkReward(taskKey, callback);
                break;

            case "treasure":
                TreasureRewardManager.checkReward(taskKey, callback);
                break;

            default:
                // Any other key containing custom_task_excitation, such as
                // custom_task_excitation_1, goes to RewardVideoManager; all other keys only log,
                // and callback is never called.
                if (taskKey.contains("custom_task_excitation")) {
                    RewardVideoManager.INSTANCE.checkRewardVideo(taskKey, callback);
                } else {
                    Logger.e("pangrowth-luckycat", "checkTaskReward taskKey cannot meet the requirement, please retry");
                }
                break;
        }
    }

    /**
     * A null model returns without calling callback.
     */
    public final void goReward(Context context, SchemaModel schemaModel, IGoRewardCallback callback) {
        if (schemaModel == null) return;

        String schemeUrl = schemaModel.toSchema();
        // Strings that pass isSchemeValid or isSchemaUrl are opened, and the callback fires on
        // exposure.
        if (SchemaUtils.isSchemeValid(schemeUrl) || SchemaUtils.isSchemaUrl(schemeUrl)) {
            openSchemeWithCallback(context, schemeUrl, callback);
        } else if (SchemaUtils.isRewardSchema(schemeUrl)) {
            handleRewardUri(context, schemeUrl, callback);
        }
    }

    /**
     * Holds the one LuckyCatSdk instance, created when this holder class is initialized; JVM class
     * initialization runs that creation once.
     */
    public static final class InstanceHolder {
        private InstanceHolder() {
        }

        public static LuckyCatSdk getInstance() {
            return instance;
        }

        private static LuckyCatSdk instance = new LuckyCatSdk();
    }

    /**
     * The single reward-change listener. The query callback in notifyRewardChange reads it again
     * after the query, since it may change meanwhile.
     */
    public IRewardChangeListener rewardChangeListener;
    public ICpmCallback cpmCallback;
}
