package solar.engine.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.solar.engine.infos.PresetEventType;
import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.tracker.SEUserDeleteType;
import com.reyun.solar.engine.tracker.TrackEvent;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import app.util.DebugLog;
import app.util.SdkLogger;
import app.util.TaskExecutor;

import app.tracking.ElapsedTimer;
import app.tracking.EventFactory;
import app.tracking.SdkCore;

import report.TrackManager;

import org.json.JSONArray;
import org.json.JSONObject;

import model.AdClickEventModel;
import model.AdImpressionEventModel;
import model.AppReEngagementEventModel;
import model.AttrEventModel;
import model.BaseFirstEventModel;
import model.CustomEventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import model.PurchaseEventModel;
import model.RegisterEventModel;

/**
 * SolarEngine public API.
 *
 * <p>{@link #getInstance()} returns the shared instance. Every call is logged
 * and then forwarded to {@link SdkCore}; calls made before the core is ready
 * are queued on it.
 *
 * @see SdkCore
 * @see DebugLog
 */
public final class SolarEngineApi  {

    private static final String SOLAR_ENGINE = "SolarEngine";

    public SolarEngineApi() {
        // Logged on every construction, so each new instance repeats this line.
        Log.d("SolarEngineSDK", "--------------- SDK version: "
                + "1.3.1.1"
                + " SDK package type: "
                + "vg"
                + " ---------------");
    }

    /**
     * Returns the shared instance.
     */
    public static SolarEngineApi getInstance() {
        return SingletonHolder.get();
    }

    /** Lazily-initialised singleton holder. */
    public abstract static class SingletonHolder {
        /**
         * The JVM initializes the holder class on the first call to get(). That makes creation
         * lazy and thread-safe without locking, and the constructor's version log appears once for
         * the shared instance.
         */
        public static final SolarEngineApi INSTANCE = new SolarEngineApi();

        public static SolarEngineApi get() {
            return INSTANCE;
        }
    }

    /** Tracks an A/B test shunt event. */
    public void trackAbTestShunt(
            String experimentID,
            String experimentGroupID,
            int experimentStatus) {
        DebugLog.logCall(SOLAR_ENGINE, "trackABtestShunt",
                new DebugLog.LogParamsBuilder()
                        .put("experimentId", experimentID)
                        .put("experimentGroupId", experimentGroupID)
                        .put("experimentStatus", experimentStatus));
        // There is no null check here, so both ids and the status go to EventFactory as given.
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory
                        .createAbTestShuntEvent(experimentID, experimentGroupID,
                                experimentStatus)));
    }

    /** Tracks an ad click event. */
    public void trackAdClick(AdClickEventModel seAdClickEventModel) {
        DebugLog.logCall(SOLAR_ENGINE, "trackAdClick",
                new DebugLog.LogParamsBuilder()
                        .put("seAdClickEventModel", seAdClickEventModel));
        // The null check runs on the caller's thread before dispatch. A rejected call is still
        // logged by logCall above, but it is never queued and never reaches EventFactory. The
        // other model-taking track methods follow the same order.
        if (seAdClickEventModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seAdClickEventModel is null, [trackAdClick] event will not be tracked.");
            return;
        }
        // The model is captured by reference and read by EventFactory only when the task runs,
        // which may be after init. Changes the caller makes to it in between can show up in the
        // tracked event.
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createAdClickEvent(seAdClickEventModel)));
    }

    /** Tracks an ad impression event. */
    public void trackAdImpression(AdImpressionEventModel seAdImpEventModel) {
        DebugLog.logCall(SOLAR_ENGINE, "trackAdImpression",
                new DebugLog.LogParamsBuilder()
                        .put("seAdImpEventModel", seAdImpEventModel));
        if (seAdImpEventModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seAdImpEventModel is null, [trackAdImpression] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createAdImpressionEvent(seAdImpEventModel)));
    }

    /** Tracks an app login event. */
    public void trackAppLogin(LoginEventModel seLoginEventModel) {
        DebugLog.logCall(SOLAR_ENGINE, "trackAppLogin",
                new DebugLog.LogParamsBuilder()
                        .put("seLoginEventModel", seLoginEventModel));
        if (seLoginEventModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seLoginEventModel is null, [trackAppLogin] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createLoginEvent(seLoginEventModel)));
    }

    /** Tracks an app re-engagement event. */
    public void trackAppReEngagement(AppReEngagementEventModel seAppReEngagementModel) {
        DebugLog.logCall(SOLAR_ENGINE, "trackAppReEngagement",
                new DebugLog.LogParamsBuilder()
                        .put("seAppReEngagementModel", seAppReEngagementModel));
        if (seAppReEngagementModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seAppReEngagementModel is null, [trackAppReEngagement] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory
                        .createAppReEngagementEvent(seAppReEngagementModel)));
    }

    /** Tracks an app register event. */
    public void trackAppRegister(RegisterEventModel seRegisterEventModel) {
        DebugLog.logCall(SOLAR_ENGINE, "trackAppRegister",
                new DebugLog.LogParamsBuilder()
                        .put("seRegisterEventModel", seRegisterEventModel));
        if (seRegisterEventModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seRegisterEventModel is null, [trackAppRegister] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createRegisterEvent(seRegisterEventModel)));
    }

    /** Tracks an attribution event. */
    public void trackAttr(AttrEventModel seAttrEventModel) {
        DebugLog.logCall(SOLAR_ENGINE, "trackAttr",
                new DebugLog.LogParamsBuilder()
                        .put("seAttrEventModel", seAttrEventModel));
        if (seAttrEventModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seAttrEventModel is null, [trackAttr] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createAttrEvent(seAttrEventModel)));
    }

    /**
     * Tracks a custom event.
     *
     * @param seCustomEventModel The custom event model; ignored if {@code null}.
     */
    public void trackCustomEvent(CustomEventModel seCustomEventModel) {
        DebugLog.logCall(SOLAR_ENGINE, "track",
                new DebugLog.LogParamsBuilder()
                        .put("seCustomEventModel", seCustomEventModel));
        if (seCustomEventModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seCustomEventModel is null, [CustomEvent] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createCustomEvent(seCustomEventModel)));
    }

    /** Tracks a first event. */
    public void trackFirstEvent(BaseFirstEventModel seBaseFirstEventModel) {
        DebugLog.logCall(SOLAR_ENGINE, "trackFirstEvent",
                new DebugLog.LogParamsBuilder()
                        .put("seBaseFirstEventModel", seBaseFirstEventModel));
        if (seBaseFirstEventModel == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "seBaseFirstEventModel is null, [trackFirstEvent] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createFirstEvent(seBaseFirstEventModel)));
    }

    /**
     * Records an order event.
     *
     * @param seOrderEventModel The order payload; ignored if {@code null}.
     */
    public void trackOrder(OrderEventModel seOrderEventModel) {
        DebugLog.logCall("SolarEngine", "trackOrder",
                new DebugLog.LogParamsBuilder()
                        .put("seOrderEventModel", seOrderEventModel));
        if (seOrderEventModel == null) {
            SdkLogger.warn("SolarEngine",
                    "seOrderEventModel is null, [trackOrder] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createOrderEvent(seOrderEventModel)));
    }

    /**
     * Records a purchase event.
     *
     * @param sePurchaseEventModel The purchase payload; ignored if {@code null}.
     */
    public void trackPurchase(PurchaseEventModel sePurchaseEventModel) {
        DebugLog.logCall("SolarEngine", "trackPurchase",
                new DebugLog.LogParamsBuilder()
                        .put("sePurchaseEventModel", sePurchaseEventModel));
        if (sePurchaseEventModel == null) {
            SdkLogger.warn("SolarEngine",
                    "sePurchaseEventModel is null, [trackPurchase] event will not be tracked.");
            return;
        }
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(
                        EventFactory.createPurchaseEvent(sePurchaseEventModel)));
    }

    /**
     * Hands a deep-link URI to the SDK. Queued if the SDK isn't initialized yet.
     */
    public void openDeeplinkUri(Uri uri) {
        DebugLog.logCall("SolarEngine", "appDeeplinkOpenURI",
                new DebugLog.LogParamsBuilder()
                        .put("uri", uri));

        // The core instance is looked up when the task runs, whether it runs now or from the
        // pending queue.
        Runnable task = () -> SdkCore.getInstance().handleDeepLink(uri);

        if (SdkCore.getInstance().isInitialized()) {
            // Deep links go through executeAsync, while dispatchTask uses execute. There is no
            // null check, so the uri is captured as given.
            TaskExecutor.executeAsync(task);
        } else {
            SdkCore.getInstance().addPendingTask(task);
        }
    }

    /**
     * Emits a timer event using the {@link TrackEvent} payload, stamped with
     * the elapsed time recorded for its event name.
     *
     * @param trackEvent The event payload with an event name set.
     */
    public void trackTimerEvent(TrackEvent trackEvent) {
        DebugLog.logCall("SolarEngine", "trackTimerEvent",
                new DebugLog.LogParamsBuilder()
                        .put("trackEvent", trackEvent));
        if (trackEvent == null) {
            SdkLogger.warn("SolarEngine",
                    "trackEvent is null, [trackTimerEvent] event will not be tracked.");
            return;
        }
        // A null or empty name stops here because the name is the key ElapsedTimer uses to look up
        // the start time.
        String eventName = trackEvent.getEventName();
        if (TextUtils.isEmpty(eventName)) {
            SdkLogger.warn("SolarEngine",
                    "eventName is null, [trackTimerEvent] event will not be tracked.");
            return;
        }
        // The elapsed time is read here on the caller's thread, before dispatch. The duration
        // therefore ends at this call even when the event itself waits in the pending queue until
        // the core is initialized.
        long elapsedTime = ElapsedTimer.getElapsedSince(eventName);
        // This writes into the caller's own TrackEvent. The task below captures that same object,
        // so changes the caller makes to it before the task runs can alter what gets tracked.
        trackEvent.setDuration(elapsedTime);
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createTimerEvent(trackEvent)));
    }

    /**
     * Removes a previously-set superproperty identified by {@code key}.
     * Queued until storage is ready.
     *
     * @param context Unused.
     * @param key The superproperty key to remove.
     */
    public void unsetSuperProperty(Context context, String key) {
        DebugLog.logCall("SolarEngine", "unsetSuperProperty",
                new DebugLog.LogParamsBuilder()
                        .put("key", key));
        // Storage-gated. When storage is ready, the removal happens synchronously on this thread;
        // otherwise it is deferred to the init queue. The context argument is never read.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties().unset(key);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(() ->
                    SdkCore.getInstance().getSuperProperties().unset(key));
        }
    }

    /**
     * Gates and queues exactly as dispatchTask does. Only the user* profile methods use it.
     */
    public final void dispatchUserAction(Runnable task) {
        if (SdkCore.getInstance().isInitialized()) {
            TaskExecutor.execute(task);
        } else {
            SdkCore.getInstance().addPendingTask(task);
        }
    }

    /**
     * Sends a user-add profile update.
     *
     * @param properties The user properties.
     */
    public void userAdd(JSONObject properties) {
        DebugLog.logCall("SolarEngine", "userAdd",
                new DebugLog.LogParamsBuilder()
                        .put("properties", properties));
        // properties is not null-checked, and the JSONObject is captured as is. Edits made to it
        // before the queued task runs reach the profile update. The same holds for userAppend,
        // userInit and userUpdate.
        dispatchUserAction(() -> SdkCore.getInstance().getUserProfile()
                .updateProfile(
                        EventFactory.createUserAddEvent(properties)));
    }

    /**
     * Sends a user-append profile update.
     *
     * @param properties The user properties.
     */
    public void userAppend(JSONObject properties) {
        DebugLog.logCall("SolarEngine", "userAppend",
                new DebugLog.LogParamsBuilder()
                        .put("properties", properties));
        dispatchUserAction(() -> SdkCore.getInstance().getUserProfile()
                .updateProfile(EventFactory.createUserAppendEvent(properties)));
    }

    /**
     * Sends a user-delete profile update.
     *
     * @param seUserDeleteType The deletion type; ignored if {@code null}.
     */
    public void userDelete(SEUserDeleteType seUserDeleteType) {
        DebugLog.logCall("SolarEngine", "userDelete",
                new DebugLog.LogParamsBuilder()
                        .put("seUserDeleteType", seUserDeleteType));
        // Of the user* profile methods, only userDelete rejects a null argument.
        if (seUserDeleteType == null) {
            SdkLogger.warn("SolarEngine",
                    "seUserDeleteType is null, [userDelete] event will not be tracked.");
            return;
        }
        dispatchUserAction(() -> SdkCore.getInstance().getUserProfile()
                .updateProfile(EventFactory.createUserDeleteEvent(seUserDeleteType)));
    }

    /**
     * Clears every superproperty.
     *
     * @param context Unused.
     */
    public void clearSuperProperties(Context context) {
        DebugLog.logCall("SolarEngine", "clearSuperProperties");
        // Same split as unsetSuperProperty: cleared now if storage is ready, else the clear waits
        // on the init queue.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties().clear();
        } else {
            SdkCore.getInstance().addPendingInitTask(() ->
                    SdkCore.getInstance().getSuperProperties().clear());
        }
    }

    /**
     * Sends a user-init profile update.
     *
     * @param properties The initial user properties.
     */
    public void userInit(JSONObject properties) {
        DebugLog.logCall("SolarEngine", "userInit",
                new DebugLog.LogParamsBuilder()
                        .put("properties", properties));
        dispatchUserAction(() -> SdkCore.getInstance().getUserProfile()
                .updateProfile(EventFactory.createUserInitEvent(properties)));
    }

    /**
     * Sends a user-unset profile update for the named keys.
     *
     * @param keys The property keys to unset.
     */
    public void userUnset(String... keys) {
        DebugLog.logCall("SolarEngine", "userUnset",
                new DebugLog.LogParamsBuilder()
                        .put("keys", keys));
        // The lambda holds the varargs array itself. If the caller passed an explicit array and
        // changes it before the task runs, the task sees the change. Called with no keys, the
        // array is empty, not null.
        dispatchUserAction(() -> SdkCore.getInstance().getUserProfile()
                .updateProfile(EventFactory.createUserUnsetEvent(keys)));
    }

    /**
     * Sends a user-update profile update.
     *
     * @param properties The user properties.
     */
    public void userUpdate(JSONObject properties) {
        DebugLog.logCall("SolarEngine", "userUpdate",
                new DebugLog.LogParamsBuilder()
                        .put("properties", properties));
        dispatchUserAction(() -> SdkCore.getInstance().getUserProfile()
                .updateProfile(EventFactory.createUserUpdateEvent(properties)));
    }

    /**
     * Ends a timer event started with {@link #startEvent(String)} and emits
     * it with the elapsed time.
     *
     * @param eventName The event name previously passed to {@code startEvent}.
     * @param properties Optional custom properties. May be {@code null}.
     */
    public void finishEvent(String eventName, JSONObject properties) {
        DebugLog.logCall("SolarEngine", "eventFinish",
                new DebugLog.LogParamsBuilder()
                        .put("eventName", eventName)
                        .put("customProperties", properties));
        // An empty name is rejected before any TrackEvent is built. properties may be null and is
        // passed through unchanged.
        if (TextUtils.isEmpty(eventName)) {
            SdkLogger.warn("SolarEngine",
                    "eventName is null, [eventFinish] event will not be tracked.");
            return;
        }
        TrackEvent trackEvent = new TrackEvent(
                EventType.TRACK_EVENT_TYPE_TIMER_EVENT,
                eventName, null, null, properties);
        // As in trackTimerEvent, the duration is fixed at this call, not when the queued task
        // later runs.
        long elapsedTime = ElapsedTimer.getElapsedSince(eventName);
        trackEvent.setDuration(elapsedTime);
        dispatchTask(() -> SdkCore.getInstance().getUserProfile()
                .track(EventFactory.createTimerEvent(trackEvent)));
    }

    /**
     * Starts a timer event identified by {@code eventName}. Pair with
     * {@link #finishEvent(String, JSONObject)} to emit the timer event.
     *
     * @param eventName The timer event name.
     */
    public void startEvent(String eventName) {
        DebugLog.logCall("SolarEngine", "eventStart",
                new DebugLog.LogParamsBuilder()
                        .put("eventName", eventName));
        // Rejected before any timer state is touched, so an empty name never gets a start stamp.
        if (TextUtils.isEmpty(eventName)) {
            SdkLogger.warn("SolarEngine",
                    "eventName is null, [eventStart] event will not be tracked.");
            return;
        }
        // This is gated on isInitialized, not isStorageReady. Before init, saveTimestamp runs only
        // when the pending task runs. finishEvent reads the elapsed time at once, so a finish
        // called before that queued task has run reads the timer before this stamp exists.
        if (SdkCore.getInstance().isInitialized()) {
            ElapsedTimer.saveTimestamp(eventName);
        } else {
            SdkCore.getInstance().addPendingTask(
                    () -> ElapsedTimer.saveTimestamp(eventName));
        }
    }

    /**
     * Returns the account id.
     *
     * @return The account id, or {@code ""} while storage isn't ready.
     */
    public String getAccountId() {
        DebugLog.logCall("SolarEngine", "getAccountID");
        // Before storage is ready this returns "" at once rather than waiting or queuing, and
        // nothing retries the read later.
        if (SdkCore.getInstance().isStorageReady()) {
            return SdkCore.getInstance().getAccountId();
        }
        return "";
    }

    /**
     * Returns the current attribution data.
     *
     * @return The attribution JSON.
     */
    public JSONObject getAttribution() {
        DebugLog.logCall("SolarEngine", "getAttribution");
        // There is no readiness check, so the call goes straight to the core whatever state it is
        // in.
        return SdkCore.getInstance().getAttributionManager().getAttribution();
    }

    /**
     * Returns the distinct id.
     *
     * @return The current distinct id.
     */
    public String getDistinctId() {
        DebugLog.logCall("SolarEngine", "getDistinctId");
        // There is no readiness check here either; the value comes straight from the core's
        // distinct-id manager.
        return SdkCore.getInstance().getDistinctIdManager().getDistinctId();
    }

    /**
     * Returns the preset properties.
     *
     * @return JSON of preset properties.
     */
    public JSONObject getPresetProperties() {
        DebugLog.logCall("SolarEngine", "getPresetProperties");
        // There is no readiness check, so the core's auto-track properties are returned as they
        // stand at call time.
        return SdkCore.getInstance().getAutoTrackProperties();
    }

    /**
     * Returns the visitor id.
     *
     * @return The visitor id, or {@code ""} while storage isn't ready.
     */
    public String getVisitorId() {
        DebugLog.logCall("SolarEngine", "getVisitorID");
        if (SdkCore.getInstance().isStorageReady()) {
            // Reads getStableId from the core. Like getAccountId, it returns "" without queuing
            // while storage is not ready.
            return SdkCore.getInstance().getStableId();
        }
        return "";
    }

    /**
     * Initialises the SDK with a user id.
     *
     * @param context An Android {@link Context}.
     * @param appKey The app key.
     * @param userId The user id.
     * @param initConfig The configuration to apply. May be {@code null}, in
     *     which case a default configuration is used.
     */
    public void initWithUserId(Context context, String appKey, String userId,
            InitConfig initConfig) {
        DebugLog.logCall("SolarEngine", "initialize",
                new DebugLog.LogParamsBuilder()
                        .put("appKey", appKey)
                        .put("userId", userId)
                        .put("config", initConfig));
        startInit(context, appKey, userId, initConfig, null);
    }

    /**
     * Initialises the SDK with an explicit {@link InitConfig}.
     */
    public void initWithConfig(Context context, String appKey,
            InitConfig initConfig) {
        DebugLog.logCall("SolarEngine", "initialize",
                new DebugLog.LogParamsBuilder()
                        .put("appKey", appKey)
                        .put("config", initConfig));
        startInit(context, appKey, "", initConfig, null);
    }

    /**
     * Same as {@link #initWithConfig} but also passes an initialization
     * callback.
     */
    public void initWithCallback(Context context, String appKey,
            InitConfig initConfig, InitCallback callback) {
        DebugLog.logCall("SolarEngine", "initialize",
                new DebugLog.LogParamsBuilder()
                        .put("appKey", appKey)
                        .put("config", initConfig)
                        .put("onInitializationCallback", callback));
        startInit(context, appKey, "", initConfig, callback);
    }

    /**
     * Sets the account id. Queued until storage is ready.
     *
     * @param accountId The account id.
     */
    public void login(String accountId) {
        DebugLog.logCall("SolarEngine", "login",
                new DebugLog.LogParamsBuilder()
                        .put("accountID", accountId));
        // When storage is ready, the account id is set synchronously on the caller's thread.
        // Otherwise it is applied once the init queue runs.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().setAccountId(accountId);
        } else {
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().setAccountId(accountId));
        }
    }

    /**
     * Clears the account id. Queued until storage is ready.
     */
    public void logout() {
        DebugLog.logCall("SolarEngine", "logout");
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().clearAccountId();
        } else {
            // The method reference evaluates SdkCore.getInstance() now, at queue time. The lambdas
            // elsewhere look the instance up only when they run.
            SdkCore.getInstance().addPendingInitTask(
                    SdkCore.getInstance()::clearAccountId);
        }
    }

    /**
     * Pre-initialises the SDK with only an app key.
     *
     * @param context An Android {@link Context}.
     * @param appKey The app key.
     *
     * @see #initWithCallback(Context, String, InitConfig, InitCallback)
     */
    public void initWithKey(Context context, String appKey) {
        DebugLog.logCall("SolarEngine", "initialize",
                new DebugLog.LogParamsBuilder().put("appKey", appKey));
        // Unlike the other initialize entry points, this calls preInit rather than init and
        // applies no InitConfig.
        SdkCore.getInstance().preInit(context, appKey);
    }

    /**
     * Forces pending events to be reported immediately.
     */
    public void reportEventImmediately() {
        DebugLog.logCall("SolarEngine", "reportEventImmediately");
        // This call is never queued. Before init the request is only logged as an error and
        // dropped, so an early flush never happens later.
        if (SdkCore.getInstance().isInitialized()) {
            TrackManager eventTracker = SdkCore.getInstance().getEventTracker();
            if (eventTracker == null) {
                SdkLogger.error(SOLAR_ENGINE, "event report is disabled");
                return;
            }
            eventTracker.reportImmediately();
        } else {
            SdkLogger.error(SOLAR_ENGINE,
                    "SolarEngine SDK init is false");
        }
    }

    /**
     * Shared init path. A {@code null} config is replaced by a default one;
     * {@code predefinedDistinctID} is not forwarded to the core.
     */
    public final void startInit(Context context, String appKey,
            String predefinedDistinctID, InitConfig initConfig,
            InitCallback callback) {
        // A null config is replaced on every call by a freshly built default. initWithUserId,
        // initWithConfig and initWithCallback therefore all reach the core with a non-null config.
        InitConfig effectiveConfig = (initConfig == null)
                ? new InitConfig.SdkConfigBuilder().build() : initConfig;
        SdkCore.getInstance().init(context, appKey,
                effectiveConfig, callback);
    }

    /**
     * Sets the channel.
     *
     * @param channel The channel string.
     */
    public void setChannel(String channel) {
        DebugLog.logCall("SolarEngine", "setChannel",
                new DebugLog.LogParamsBuilder()
                        .put("channel", channel));
        SdkCore.getInstance().setChannel(channel);
    }

    /**
     * Registers a deep-link callback.
     *
     * @param deepLinkCallback The callback.
     */
    public void setDeepLinkCallback(DeepLinkCallback deepLinkCallback) {
        DebugLog.logCall("SolarEngine", "setDeepLinkCallback",
                new DebugLog.LogParamsBuilder()
                        .put("callback", deepLinkCallback));
        SdkCore.getInstance().setDeepLinkCallback(deepLinkCallback);
    }

    /**
     * Registers a delayed deep-link callback.
     *
     * @param delayDeepLinkCallback The callback.
     */
    public void setDelayDeepLinkCallback(
            DelayDeepLinkCallback delayDeepLinkCallback) {
        DebugLog.logCall("SolarEngine", "setDelayDeepLinkCallback",
                new DebugLog.LogParamsBuilder()
                        .put("callback", delayDeepLinkCallback));
        SdkCore.getInstance().setDelayDeepLinkCallback(delayDeepLinkCallback);
    }

    /**
     * Sets whether the user is in a GDPR area. A warning is logged when
     * {@link SolarEngineUtils#o()} reports the setting as invalid.
     *
     * @param isGDPRArea {@code true} for a GDPR area.
     */
    public void setGdprArea(boolean isGDPRArea) {
        DebugLog.logCall(SOLAR_ENGINE, "setGDPRArea",
                new DebugLog.LogParamsBuilder()
                        .put("isGDPRArea", isGDPRArea));
        // The warning does not stop the call. The flag is still forwarded below whatever
        // SolarEngineUtils.isCnBuild() returns.
        if (SolarEngineUtils.isCnBuild()) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "isGDPRArea is true, CN invalid configuration");
        }
        // isGDPRArea goes unchanged into setDataCollectEnabled.
        SdkCore.getInstance().setDataCollectEnabled(isGDPRArea);
    }

    /**
     * Sets the Google advertising id.
     *
     * @param gaid The GAID.
     */
    public void setGaid(String gaid) {
        DebugLog.logCall(SOLAR_ENGINE, "setGaid",
                new DebugLog.LogParamsBuilder()
                        .put("gaid", gaid));
        // Applied at once with no readiness check or queueing, as are setChannel,
        // setDeepLinkCallback, setDelayDeepLinkCallback and setSeSdkSource.
        SdkCore.getInstance().setDeviceIdentity(gaid);
    }

    /**
     * Sets custom properties for a preset event. Queued until storage is ready.
     *
     * @param presetEventType The preset event type; ignored if {@code null}.
     * @param customProperties The custom properties.
     */
    public void setPresetEventProperties(PresetEventType presetEventType,
            JSONObject customProperties) {
        DebugLog.logCall(SOLAR_ENGINE, "setPresetEventProperties",
                new DebugLog.LogParamsBuilder()
                        .put("presetEventType", presetEventType)
                        .put("customProperties", customProperties));
        // A null type returns before anything is stored or queued. customProperties itself is not
        // checked.
        if (presetEventType == null) {
            SdkLogger.warn(SOLAR_ENGINE,
                    "presetEventType is null, [setPresetEventProperties] event will not be tracked.");
            return;
        }
        // Storage-gated like the superproperty setters. The type and properties are captured for
        // the queued branch.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getEventPropertyStore()
                    .setPresetProperties(presetEventType, customProperties);
        } else {
            SdkCore.getInstance().addPendingInitTask(() -> SdkCore.getInstance()
                    .getEventPropertyStore()
                    .setPresetProperties(presetEventType, customProperties));
        }
    }

    /**
     * Sets the SDK source configuration.
     *
     * @param seSdkSource The SDK source configuration.
     */
    public void setSeSdkSource(AttributionConfig seSdkSource) {
        DebugLog.logCall(SOLAR_ENGINE, "setSeSdkSource",
                new DebugLog.LogParamsBuilder()
                        .put("seSdkSource", seSdkSource));
        SdkCore.getInstance().setAttributionConfig(seSdkSource);
    }

    /**
     * Registers a {@code double} superproperty. Queued until storage is ready.
     */
    public void setDoubleSuperProperty(Context context,
            String key,
            double value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        // Each typed superproperty setter follows this split. It writes through at once when
        // storage is ready; otherwise it queues on the init queue with key and value captured. The
        // context argument is never read.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setDouble(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setDouble(key, value));
        }
    }

    /**
     * Registers a {@code float} superproperty. Queued until storage is ready.
     */
    public void setFloatSuperProperty(Context context, String key, float value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setFloat(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setFloat(key, value));
        }
    }

    /**
     * Registers an {@code int} superproperty. Queued until storage is ready.
     */
    public void setIntSuperProperty(Context context, String key, int value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setInt(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setInt(key, value));
        }
    }

    /**
     * Registers a {@code long} superproperty. Queued until storage is ready.
     */
    public void setLongSuperProperty(Context context, String key, long value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setLong(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setLong(key, value));
        }
    }

    /**
     * Registers a {@link String} superproperty. Queued until storage is ready.
     */
    public void setStringSuperProperty(Context context, String key, String value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setString(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setString(key, value));
        }
    }

    /**
     * Registers a {@link org.json.JSONArray} superproperty. Queued until
     * storage is ready.
     */
    public void setJsonArraySuperProperty(Context context, String key, JSONArray value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        // In the queued branch the JSONArray is captured by reference, so its contents when the
        // task runs are what gets stored.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setJsonArray(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setJsonArray(key, value));
        }
    }

    /**
     * Registers a {@link JSONObject} superproperty. Queued until storage is
     * ready.
     */
    public void setJsonObjectSuperProperty(Context context, String key, JSONObject value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        // In the queued branch the JSONObject is captured by reference, so its contents when the
        // task runs are what gets stored.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setJsonObject(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setJsonObject(key, value));
        }
    }

    /**
     * Registers a {@code boolean} superproperty. Queued until storage is ready.
     */
    public void setBooleanSuperProperty(
            Context context, String key, boolean value) {
        DebugLog.logCall(SOLAR_ENGINE, "setSuperProperties",
                new DebugLog.LogParamsBuilder()
                        .put("key", key)
                        .put("value", value));
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().getSuperProperties()
                    .setBoolean(key, value);
        } else {
            // Queue for initialization
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().getSuperProperties().setBoolean(key, value));
        }
    }

    /**
     * Sets the visitor id. Queued until storage is ready.
     *
     * @param visitorId The visitor id.
     */
    public void setVisitorId(String visitorId) {
        DebugLog.logCall(SOLAR_ENGINE, "setVisitorID",
                new DebugLog.LogParamsBuilder()
                        .put("visitorID", visitorId));
        // When storage is ready, the visitor id is written synchronously; otherwise it waits on
        // the init queue. getVisitorId reads the value back through getStableId.
        if (SdkCore.getInstance().isStorageReady()) {
            SdkCore.getInstance().setVisitorId(visitorId);
        } else {
            SdkCore.getInstance().addPendingInitTask(
                    () -> SdkCore.getInstance().setVisitorId(visitorId));
        }
    }

    /**
     * Runs an event task through TaskExecutor.execute once the core is initialized; until then the
     * task goes to the core's pending queue.
     */
    public final void dispatchTask(Runnable task) {
        // This class has two readiness gates. Tracking, profile, deep-link and timer-start calls
        // wait for isInitialized and queue through addPendingTask. Superproperty, account, visitor
        // and preset-property calls wait only for isStorageReady and queue through
        // addPendingInitTask. A new method should use the gate that matches the part of SdkCore it
        // touches.
        if (SdkCore.getInstance().isInitialized()) {
            TaskExecutor.execute(task);
        } else {
            SdkCore.getInstance().addPendingTask(task);
        }
    }

}
