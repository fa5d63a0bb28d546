/*
 * Builds the TrackingEvent objects the SDK sends: lifecycle, custom, login, register, ad, order,
 * purchase, attribution, crash, A/B shunt, user-property and log events, plus events restored from
 * stored JSON. Most builders go through createEvent, which sets a random UUID, the current time, a
 * log count, the session id and a status, then calls fillCommonFields to get report type,
 * priority, dependencies and readiness from the DependencyManager. Each typed builder then copies
 * its model's fields into custom or inner properties and logs the result. When the model is null
 * or filling throws, it returns null instead of throwing. First-time events are deduplicated by
 * checkAndStoreId, which keeps the last checkId for each event name in shared preferences and
 * guards that read and write with the static lock.
 */
package app.tracking;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.reyun.solar.engine.core.EventProperty;
import com.reyun.solar.engine.infos.PresetEventType;
import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.tracker.SEUserDeleteType;
import com.reyun.solar.engine.tracker.TrackEvent;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;
import com.reyun.solar.engine.utils.TrackerUtils;

import app.util.JsonValidator;
import app.util.SdkLogger;

import referrer.InstallReferrerManager;

import java.util.UUID;

import viewtags.ViewTagKeys;

import ui.ElementUtils;
import ui.PageTitleUtils;

import autotrack.AutoTrackConfig;
import autotrack.ReferrerBuilder;

import oaid.OaidManager;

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
import model.SeAppClickModel;
import model.SeAppRegisterFirstEventModel;
import model.SeCustomFirstEventModel;
import model.SeViewScreenModel;

public abstract class EventFactory {

    private static final String TAG = "EventFactory";

    /**
     * Shared monitor for checkAndStoreId. Holding it makes reading the cached checkId and writing
     * the new one a single step, so two threads passing the same checkId for the same key cannot
     * both read the old value and both get false.
     */
    public static final Object lock = new Object();

    /**
     * 事件实例初始化
     */
    public static TrackingEvent createEvent(EventType eventType, int storedCount,
                                            SolarEngineTracker tracker, int status){
        // Common build path for the typed builders. storedCount and status are used as given:
        // callers pass 1, 2, 3, 4 or -1 for storedCount and 1 or 0 for status. The id, timestamp,
        // log count and session id are generated here. fillCommonFields runs last, after these
        // fields are set.
        TrackingEvent event;
        event = new TrackingEvent(eventType, tracker);
        event.setEventId(UUID.randomUUID().toString());
        event.setStoredCount(storedCount);
        event.setTimestamp(System.currentTimeMillis());
        // Only this path calls LogCounterManager.nextLogCount. Log and user-set events never set a
        // log count, and restored events read theirs back from the stored JSON.
        event.setLogCount(LogCounterManager.nextLogCount());
        event.setSessionId(SdkCore.getInstance().getSessionId());
        event.setStatus(status);
        // Report type, priority, dependencies and the ready flag all come from this call, so an
        // event built here may start out not ready.
        fillCommonFields(event);
        return event;
    }

    /**
     * 日志实例初始化
     */
    public static TrackingEvent createLogEvent(boolean attachList) {
        // Log records use their own LogRecordTracker and skip fillCommonFields, so no report type,
        // priority or dependency is assigned. storedCount is fixed at -1 and there is no log
        // count.
        TrackingEvent event = new TrackingEvent(EventType.TRACK_EVENT_TYPE_SDK_RECORD,
                new LogRecordTracker());
        event.setEventId(UUID.randomUUID().toString());
        event.setStoredCount(-1);
        event.setTimestamp(System.currentTimeMillis());
        event.setSessionId(SdkCore.getInstance().getSessionId());
        event.setStatus(1);
        // Marked ready right away because log records have no dependency proxy to wait on.
        event.setReady(true);
        // attachList is passed straight to setStorable. With false, the record is built the same
        // way but marked not storable.
        event.setStorable(attachList);
        SdkLogger.debug(TAG, "createSolarEngineLogEvent: " + event);
        return event;
    }

    /**
     * 从数据库恢复事件
     */
    public static TrackingEvent createDatabaseRestoreEvent(
            String eventName, String eventId, JSONObject jsonObject) {
        try {
            // EventType.getEventType maps the stored name back to a type. The tracker is always a
            // new SolarEngineTracker, whatever the event type.
            TrackingEvent event = new TrackingEvent(EventType.getEventType(eventName),
                    new SolarEngineTracker());
            // getJSONObject throws JSONException when custom_properties or properties is missing
            // or is not an object. The catch below logs this and the method returns null, so a
            // malformed row gives no event.
            event.setCustomProperties(jsonObject.getJSONObject("custom_properties"));
            JSONObject properties = jsonObject.getJSONObject("properties");
            event.setInnerProperties(properties);
            // The input object is changed in place. After the two nested objects are removed, the
            // rest (top-level fields such as _session_id, _type and _ts) becomes the event's
            // properties. A caller that reuses jsonObject afterwards finds it without those two
            // keys.
            jsonObject.remove("custom_properties");
            jsonObject.remove("properties");
            event.setProperties(jsonObject);
            event.setReady(true);
            // Restored events skip fillCommonFields. Status is fixed at 1, ready at true and
            // priority at 2, so they do not wait on dependencies again.
            event.setStatus(1);
            event.setEventName(eventName);
            event.setEventId(eventId);
            event.setPriority(2);
            // The log count is read from the inner properties, while session id, stored count and
            // timestamp are read from the top level. Each has a fallback: a row without _ts gets
            // the restore time, one without _type gets storedCount -1, and one without _log_count
            // gets -1.
            event.setLogCount(properties.optInt("_log_count", -1));
            event.setSessionId(jsonObject.optString("_session_id", ""));
            event.setStoredCount(jsonObject.optInt("_type", -1));
            event.setTimestamp(jsonObject.optLong("_ts", System.currentTimeMillis()));
            SdkLogger.debug(TAG, "createSolarEngineDatabaseRestoreEvent: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventUserSet error", e);
        }
        return null;
    }

    /**
     * 用户属性事件
     */
    public static TrackingEvent createUserSetEvent(JSONObject jsonObject) {
        // User-property events use UserSetTracker and, unlike createEvent, set no stored count or
        // log count.
        TrackingEvent event;
        event = new TrackingEvent(EventType.TRACK_EVENT_TYPE_USER_SET, new UserSetTracker());
        event.setEventId(UUID.randomUUID().toString());
        event.setTimestamp(System.currentTimeMillis());
        event.setSessionId(SdkCore.getInstance().getSessionId());
        event.setStatus(1);
        // fillCommonFields runs before the JSON is attached, so the dependency lookup sees the
        // event without its custom properties.
        fillCommonFields(event);
        // The object is attached as given. createUserDeleteEvent passes null here, and
        // createUserUnsetEvent passes a map of names to empty strings.
        event.setCustomProperties(jsonObject);
        return event;
    }

    /**
     * 设置依赖项
     */
    public static void fillCommonFields(TrackingEvent event) {
        DependencyManager dependencyManager = SdkCore.getInstance().getDependencyManager();
        // The report type is stored on the event and also decides its priority on the next line.
        int reportType = dependencyManager.getReportType(event);
        event.setReportType(reportType);
        // Report type 1 gives priority 3, and any other value gives 2. For example, reportType 0
        // gives priority 2.
        event.setPriority((reportType == 1) ? 3 : 2);
        DependencyProxy dependencyProxy = dependencyManager.getEventDependenciesOf(event);
        event.setDependency(dependencyProxy);
        // The event's ready flag is whatever isAllReady returns for the proxy just attached.
        // Events not ready here stay flagged that way until something else changes them.
        event.setReady(dependencyProxy.isAllReady());
    }

    /**
     * APP安装事件（内部事件）
     */
    public static TrackingEvent createAppInstallEvent() {
        try {
            // Install event with storedCount 1 and status 1. OAID timing and retry counts are
            // written as custom properties before the AppInstall preset is merged.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL,
                    1, new SolarEngineTracker(), 1);
            event.putCustomProperty("get_oaid_duration", OaidManager.getInstance().loadAllDuration());
            event.putCustomProperty("oaid_retry_times", OaidManager.getInstance().loadAttemptTimes());
            if (!TextUtils.isEmpty("get_gaid_duration")) {
                event.putCustomProperty("get_gaid_duration", SdkCore.getInstance().getIdManager().getGaidDuration());
            }
            if (!TextUtils.isEmpty("gaid_retry_times")) {
                event.putCustomProperty("gaid_retry_times", SdkCore.getInstance().getIdManager().getGaidRetryTimes());
            }
            // Records SdkCore's init duration as a custom property next to the OAID and GAID
            // timings.
            event.putCustomProperty("sdk_set_up_time", SdkCore.getInstance().getInitDuration());

            // Preset properties set up for AppInstall are merged as custom properties only when a
            // preset exists. A null preset leaves the event unchanged.
            EventProperty eventProperty = SdkCore.getInstance().getEventPropertyStore().getPresetEventProperty(PresetEventType.AppInstall);
            if (eventProperty != null) {
                JSONObject properties = eventProperty.getProperties();
                SolarEngineUtils.mergeJson(SolarEngineUtils.MergeJSONType.CUSTOM_PROPERTY, event, properties);
            }

            // install_type comes from ReinstallChecker and is written after the preset merge.
            event.putCustomProperty("install_type", ReinstallChecker.getCommonInstallFlag());
            InstallReferrerManager installReferrerClient=InstallReferrerManager.getInstance();
            // All referrer values are read up front. Each is written as an inner property only
            // when present: strings when non-empty, and timestamps when greater than zero. For
            // example, a click timestamp of 0 leaves _referrer_click_timestamp_seconds out.
            String referrer = installReferrerClient.getInstallReferrer();
            long clickTimestampSeconds = installReferrerClient.getReferrerClickTimestampSeconds();
            long clickTimestampServerSeconds = installReferrerClient.getReferrerClickTimestampServerSeconds();
            long beginTimestampSeconds = installReferrerClient.getInstallBeginTimestampSeconds();
            long beginTimestampServerSeconds = installReferrerClient.getInstallBeginTimestampServerSeconds();
            String installVersion =installReferrerClient.getInstallVersion();
            boolean googlePlayInstant = installReferrerClient.getGooglePlayInstant();
            if (!TextUtils.isEmpty(referrer)) {
                event.putInnerProperty("_install_referrer", referrer);
            }
            if (clickTimestampSeconds > 0) {
                event.putInnerProperty("_referrer_click_timestamp_seconds", clickTimestampSeconds);
            }
            if (clickTimestampServerSeconds > 0) {
                event.putInnerProperty("_referrer_click_timestamp_server_seconds", clickTimestampServerSeconds);
            }
            if (beginTimestampSeconds > 0) {
                event.putInnerProperty("_install_begin_timestamp_seconds", beginTimestampSeconds);
            }
            if (beginTimestampServerSeconds > 0) {
                event.putInnerProperty("_install_begin_timestamp_server_seconds", beginTimestampServerSeconds);
            }
            if (!TextUtils.isEmpty(installVersion)) {
                event.putInnerProperty("_install_version", installVersion);
            }
            // The instant flag goes with referrer data: it is added when either the install
            // version or the referrer string is non-empty. With both empty, the flag is left out
            // even if googlePlayInstant is true.
            if (!TextUtils.isEmpty(installVersion) || !TextUtils.isEmpty(referrer)) {
                event.putInnerProperty("_google_play_instant", googlePlayInstant);
            }
            if (!TextUtils.isEmpty("_meta_install_referrer")) {
                // The Meta install referrer is a JSON object and is attached only when non-null.
                JSONObject jsonObject = installReferrerClient.getMetaInstallReferrer();
                if (jsonObject != null) {
                    event.putInnerProperty("_meta_install_referrer", jsonObject);
                }
            }
            SdkLogger.debug(TAG, "createAppInstallEvent: " + event);
            return event;
        } catch (Exception e) {
            // Any exception while gathering install data is logged, and the install event is
            // dropped by returning null.
            SdkLogger.errorWithThrowable(TAG, "createAppInstallEvent error", e);
        }
        return null;
    }

    /**
     * APP结束事件
     */
    public static TrackingEvent createAppEndEvent() {
        try {
            // Quit event with storedCount 1. Unlike the start and install events, it is created
            // with status 0. Only the AppEnd preset properties are added.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_QUIT,
                    1, new SolarEngineTracker(), 0);
            EventProperty eventProperty = SdkCore.getInstance().getEventPropertyStore().getPresetEventProperty(PresetEventType.AppEnd);
            if (eventProperty != null) {
                JSONObject properties = eventProperty.getProperties();
                SolarEngineUtils.mergeJson(SolarEngineUtils.MergeJSONType.CUSTOM_PROPERTY, event, properties);
            }
            SdkLogger.debug(TAG, "createSolarEngineEventAppEnd: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventAppEnd error", e);
        }
        return null;
    }

    /**
     * APP开始事件（内部事件）
     */
    public static TrackingEvent createAppStartEvent() {
        try {
            // Start event with storedCount 1 and status 1. It gets only the AppStart preset
            // properties, and only when they are set up.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_START,
                    1, new SolarEngineTracker(), 1);

            EventProperty eventProperty = SdkCore.getInstance().getEventPropertyStore().getPresetEventProperty(PresetEventType.AppStart);
            if (eventProperty != null) {
                JSONObject properties = eventProperty.getProperties();
                SolarEngineUtils.mergeJson(SolarEngineUtils.MergeJSONType.CUSTOM_PROPERTY, event, properties);
            }
            SdkLogger.debug(TAG, "createSolarEngineEventAppStart: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventAppStart error", e);
        }
        return null;
    }

    /**
     * 自定义事件
     */
    public static TrackingEvent createCustomEvent(CustomEventModel customEventModel) {
        // A null model is logged at debug level and gives null rather than an exception. The other
        // model-based builders below follow the same rule.
        if(customEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventCustom: seCustomEventModel is null");
            return null;
        }
        try {
            // Custom events use storedCount 4. The name is set both on the event and as
            // _event_name in its properties.
            TrackingEvent event =
                    createEvent(EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, 4,
                            new SolarEngineTracker(), 1);
            String eventName = customEventModel.getEventName();
            event.setEventName(eventName);
            event.updateProperty("_event_name", eventName);
            event.setCustomProperties(customEventModel.getCustomProperties());
            // The model's properties pass through TrackerUtils.copyProperties before becoming
            // inner properties. Custom properties are attached exactly as the model returns them.
            event.setInnerProperties(TrackerUtils.copyProperties(customEventModel.getProperties()));
            SdkLogger.debug(TAG, "createSolarEngineEventCustom: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventCustom error", e);
        }
        return null;
    }

    /**
     * 登录事件
     */
    public static TrackingEvent createLoginEvent(LoginEventModel loginEventModel) {
        if(loginEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventLogin: seLoginEventModel is null");
            return null;
        }
        try {
            // Login event with storedCount 3. Both fields are always written as inner properties,
            // with null replaced by "". For example, a null status becomes _status "".
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN,
                    3, new SolarEngineTracker(), 1);
            event.setCustomProperties(loginEventModel.getCustomProperties());
            String loginType = loginEventModel.getLoginType();
            event.putInnerProperty("_login_type", loginType == null ? "" : loginType);
            String status = loginEventModel.getStatus();
            event.putInnerProperty("_status", status == null ? "" : status);
            SdkLogger.debug(TAG, "createSolarEngineEventLogin: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventLogin error", e);
        }
        return null;
    }

    /**
     * 注册事件
     */
    public static TrackingEvent createRegisterEvent(RegisterEventModel registerEventModel) {
        if(registerEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventRegister: seRegisterEventModel is null");
            return null;
        }
        try {
            // Register event with storedCount 3. _reg_type and _status are always written, with
            // null strings turned into "", the same as for login.
            TrackingEvent event =
                    createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, 3,
                            new SolarEngineTracker(), 1);
            event.setCustomProperties(registerEventModel.getCustomProperties());
            String registerType = registerEventModel.getRegType();
            event.putInnerProperty("_reg_type", registerType == null ? "" : registerType);
            String status = registerEventModel.getStatus();
            event.putInnerProperty("_status", status == null ? "" : status);
            SdkLogger.debug(TAG, "createSolarEngineEventRegister: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventRegister error", e);
        }
        return null;
    }

    /**
     * 首次事件
     */
    public static TrackingEvent createFirstEvent(BaseFirstEventModel baseFirstEventModel) {
        if(baseFirstEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventFirst: seBaseFirstEventModel is null");
            return null;
        }
        try {
            // event stays null when the model is neither an SeAppRegisterFirstEventModel nor an
            // SeCustomFirstEventModel. That null is logged and returned.
            TrackingEvent event = null;
            String eventName = baseFirstEventModel.getEventName();
            String checkId = baseFirstEventModel.getCheckId();
            // Dedup key for each event name. For example, eventName "purchase" gives the
            // shared-preferences key "se_first_purchase".
            String key = "se_first_" + eventName;
            if (baseFirstEventModel instanceof SeAppRegisterFirstEventModel) {
                // checkAndStoreId returns true for an empty checkId or one equal to the value
                // stored under key, and then no event is built. Otherwise it records the new
                // checkId and the event is built. The id is stored before building, so a later
                // exception still leaves it recorded.
                if (checkAndStoreId(key, checkId)) {
                    SdkLogger.debug(TAG,
                            "createSolarEngineEventFirst: SEAppRegisterFirstEventModel event create break by checkId");
                    return null;
                }
                event = createAppRegisterFirstEvent((SeAppRegisterFirstEventModel) baseFirstEventModel, checkId);
            }
            if (baseFirstEventModel instanceof SeCustomFirstEventModel) {
                // Both branches build the key the same way, so a register first event and a custom
                // first event with the same event name share one stored checkId.
                if (checkAndStoreId(key, checkId)) {
                    SdkLogger.debug(TAG,
                            "createSolarEngineEventFirst: SECustomFirstEventModel event create break by checkId");
                    return null;
                }
                event = createCustomFirstEvent((SeCustomFirstEventModel) baseFirstEventModel, checkId);
            }
            SdkLogger.debug(TAG, "createSolarEngineEventFirst: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventFirst error", e);
        }
        return null;
    }

    public static TrackingEvent createAppRegisterFirstEvent(SeAppRegisterFirstEventModel appRegisterFirstEventModel, String checkId) {
        // createEvent runs outside the try, so its exceptions reach the caller, where
        // createFirstEvent catches them. A failure while filling fields is only logged, and the
        // partly filled event is still returned.
        TrackingEvent event =
                createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, 3,
                        new SolarEngineTracker(), 1);
        try {
            String regType = appRegisterFirstEventModel.getRegType();
            event.putInnerProperty("_reg_type", regType == null ? "" : regType);
            String status = appRegisterFirstEventModel.getStatus();
            event.putInnerProperty("_status", status == null ? "" : status);
            event.setCustomProperties(appRegisterFirstEventModel.getCustomProperties());
            // The checkId passed in from createFirstEvent is attached to the event itself.
            event.setCheckId(checkId);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createAppRegisterFirstEvent exception : ", e);
        }
        return event;
    }

    public static TrackingEvent createCustomFirstEvent(SeCustomFirstEventModel seCustomFirstEventModel, String checkId) {
        // Custom first event with storedCount 4 and no try block. Any exception goes to
        // createFirstEvent, which logs it and returns null.
        TrackingEvent event =
                createEvent(EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, 4,
                        new SolarEngineTracker(), 1);
        event.setEventName(seCustomFirstEventModel.getEventName());
        event.setCustomProperties(seCustomFirstEventModel.getCustomProperties());
        event.setInnerProperties(TrackerUtils.copyProperties(seCustomFirstEventModel.getProperties()));
        event.setCheckId(checkId);
        return event;
    }

    /**
     * APP被打开事件
     */
    public static TrackingEvent createAppReEngagementEvent(AppReEngagementEventModel appReEngagementEventModel) {
        if(appReEngagementEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventAppReEngagement: seAppReEngagementModel is null");
            return null;
        }
        try {
            // Re-engagement event with storedCount 3. Each link field is attached only when
            // JsonValidator.isNotEmpty accepts it, so missing link data leaves that key out
            // instead of writing "".
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT,
                    3, new SolarEngineTracker(), 1);
            event.setCustomProperties(appReEngagementEventModel.getCustomProperties());
            if (JsonValidator.isNotEmpty(appReEngagementEventModel.sedpLink)) {
                event.putInnerProperty("_sedp_link", appReEngagementEventModel.sedpLink);
            }
            if (JsonValidator.isNotEmpty(appReEngagementEventModel.turlId)) {
                event.putInnerProperty("_turl_id", appReEngagementEventModel.turlId);
            }
            if (JsonValidator.isNotEmpty(appReEngagementEventModel.seFrom)) {
                event.putInnerProperty("_se_from", appReEngagementEventModel.seFrom);
            }
            if (JsonValidator.isNotEmpty(appReEngagementEventModel.deeplinkUrl)) {
                event.putInnerProperty("_deeplink_url", appReEngagementEventModel.deeplinkUrl);
            }
            SdkLogger.debug(TAG, "createSolarEngineEventAppReEngagement: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventAppReEngagement error", e);
        }
        return null;
    }

    /**
     * ABTEST分流事件
     */
    public static TrackingEvent createAbTestShuntEvent(String experimentId, String experimentGroupId, int experimentStatus) {
        try {
            // Shunt event with storedCount 2. The three experiment values are always written,
            // exactly as passed in.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT,
                    2, new SolarEngineTracker(), 1);

            event.putInnerProperty("_experiment_id", experimentId);
            event.putInnerProperty("_experiment_group_id", experimentGroupId);
            event.putInnerProperty("_experiment_status", experimentStatus);
            SdkLogger.debug(TAG, "createSolarEngineEventABtestShunt: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventABtestShunt error", e);
        }
        return null;
    }

    /**
     * 广告曝光事件
     */
    public static TrackingEvent createAdImpressionEvent(AdImpressionEventModel adImpressionEventModel) {
        if(adImpressionEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventAdImpression: adImpEventModel is null");
            return null;
        }
        try {
            // Impression event with storedCount 3. String fields default to "" when null, while
            // _ad_type, _ad_ecpm and _is_rendered are written as the model returns them.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION,
                    3, new SolarEngineTracker(), 1);
            event.setCustomProperties(adImpressionEventModel.getCustomProperties());
            String platformDesc = adImpressionEventModel.getAdPlatform();
            event.putInnerProperty("_ad_platform", platformDesc == null ? "" : platformDesc);
            String mediationPlatform = adImpressionEventModel.getMediationPlatform();
            event.putInnerProperty("_mediation_platform", mediationPlatform == null ? "" : mediationPlatform);
            String adAppId = adImpressionEventModel.getAdAppId();
            event.putInnerProperty("_ad_appid", adAppId == null ? "" : adAppId);
            String adId = adImpressionEventModel.getAdId();
            event.putInnerProperty("_ad_id", adId == null ? "" : adId);
            event.putInnerProperty("_ad_type", adImpressionEventModel.getAdType());
            event.putInnerProperty("_ad_ecpm", adImpressionEventModel.getAdEcpm());
            String currencyType = adImpressionEventModel.getCurrencyType();
            event.putInnerProperty("_currency_type", currencyType == null ? "" : currencyType);
            event.putInnerProperty("_is_rendered", adImpressionEventModel.isRendered());
            SdkLogger.debug(TAG, "createSolarEngineEventAdImpression: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventAdImpression error", e);
        }
        return null;
    }

    /**
     * 广告点击事件
     */
    public static TrackingEvent createAdClickEvent(AdClickEventModel adClickEventModel) {
        if(adClickEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventAdClick: seAdClickEventModel is null");
            return null;
        }
        try {
            // Ad click event with storedCount 3. It carries platform, mediation platform, ad id
            // and ad type, but no app id, ecpm, currency or render flag.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_AD_CLICK, 3,
                    new SolarEngineTracker(), 1);
            event.setCustomProperties(adClickEventModel.getCustomProperties());
            String platformDesc = adClickEventModel.getAdPlatform();
            event.putInnerProperty("_ad_platform", platformDesc == null ? "" : platformDesc);
            String mediationPlatform = adClickEventModel.getMediationPlatform();
            event.putInnerProperty("_mediation_platform", mediationPlatform == null ? "" : mediationPlatform);
            String adId = adClickEventModel.getAdId();
            event.putInnerProperty("_ad_id", adId == null ? "" : adId);
            event.putInnerProperty("_ad_type", adClickEventModel.getAdType());
            SdkLogger.debug(TAG, "createSolarEngineEventAdClick: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventAdClick error", e);
        }
        return null;
    }

    /**
     * AppClick事件（内部事件）
     */
    public static TrackingEvent createAppClickEvent(SeAppClickModel seAppClickModel, boolean isImmediate) {
        if(seAppClickModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventAppClick: seAppClickModel is null");
            return null;
        }
        try {
            // Without a View there is nothing to describe, so the click is dropped and null is
            // returned without the debug log used for a null model.
            View view = seAppClickModel.getView();
            if (view == null) {
                return null;
            }
            // isImmediate chooses storedCount 2 instead of 3. createViewScreenEvent makes the same
            // choice.
            TrackingEvent trackEvent = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_CLICK,
                    isImmediate ? 2 : 3,
                    new SolarEngineTracker(), 1);
            trackEvent.setCustomProperties(seAppClickModel.getCustomProperties());
            // An element id set as a view tag under ViewTagKeys.elementIdKey is used first, and
            // ElementUtils computes one only when that tag is empty. A tag that is not a String
            // throws ClassCastException, which the outer catch turns into a null result.
            String elementId = (String) view.getTag(ViewTagKeys.elementIdKey);
            if (JsonValidator.isNotEmpty(elementId)) {
                trackEvent.putInnerProperty("_element_id", elementId);
            } else {
                // A failure to compute an id is swallowed here, so the click is still reported
                // with content and type but without _element_id.
                try {
                    elementId = ElementUtils.getElementId(view);
                    if (!JsonValidator.isEmpty(elementId)) {
                        trackEvent.putInnerProperty("_element_id", elementId);
                    }
                } catch (Exception ignored) {
                }
            }
            // getElementInfo returns the content in first and the type in second. Each is added
            // only when non-empty.
            Pair<String, String> pair = ElementUtils.getElementInfo(view);
            String content = pair.first;
            if (!JsonValidator.isEmpty(content)) {
                trackEvent.putInnerProperty("_element_content", content);
            }
            String elementType = pair.second;
            if (!JsonValidator.isEmpty(elementType)) {
                trackEvent.putInnerProperty("_element_type", elementType);
            }
            SdkLogger.debug(TAG, "createSolarEngineEventAppClick: " + trackEvent);
            return trackEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventAppClick error", e);
        }
        return null;
    }

    /**
     * ViewScreen事件（内部事件）
     */
    public static TrackingEvent createViewScreenEvent(SeViewScreenModel seViewScreenModel, boolean isImmediate) {
        if(seViewScreenModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventViewScreen: seViewScreenModel is null");
            return null;
        }
        try {
            // A model without an Activity gives null without logging.
            Activity activity = seViewScreenModel.getActivity();
            if (activity == null) {
                return null;
            }
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN,
                    isImmediate ? 2 : 3,
                    new SolarEngineTracker(), 1);

            // pageTitle is worked out first because it is both written to the event and handed to
            // the ReferrerBuilder below.
            String pageTitle = PageTitleUtils.getPageTitle(activity);
            if (!JsonValidator.isEmpty(pageTitle)) {
                event.putInnerProperty("_page_title", pageTitle);
            }
            // getCanonicalName returns null for anonymous and local Activity classes, and that
            // value goes to the emptiness check.
            String pageName = activity.getClass().getCanonicalName();
            if (!JsonValidator.isEmpty(pageName)) {
                event.putInnerProperty("_page_name", pageName);
            }
            ReferrerBuilder referrerBuilder = AutoTrackConfig.getInstance().getReferrerBuilder();
            // Order matters here. The referrer title is read before setPageTitle stores this
            // screen's title, so the event carries the title the builder held before this screen.
            // The referrer name is read after that update.
            String referrerTitle = referrerBuilder.getReferrerTitle();
            if (!JsonValidator.isEmpty(referrerTitle)) {
                event.putInnerProperty("_referrer_title", referrerTitle);
            }
            referrerBuilder.setPageTitle(pageTitle);
            String nextReferrer = referrerBuilder.getReferrerName();
            if (!JsonValidator.isEmpty(nextReferrer)) {
                event.putInnerProperty("_referrer_name", nextReferrer);
            }
            SdkLogger.debug(TAG, "createSolarEngineEventViewScreen: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventViewScreen error", e);
        }
        return null;
    }

    /**
     * 计时事件
     */
    public static TrackingEvent createTimerEvent(TrackEvent trackEvent) {
        if (trackEvent == null) {
            SdkLogger.debug(TAG, "createSolarEngineTimerEvent: trackEvent is null");
            return null;
        }
        // Timer events are built exactly like track events. createTrackEvent already returns null
        // on failure, and that null is passed through.
        TrackingEvent event = createTrackEvent(trackEvent);
        try {
            SdkLogger.debug(TAG, "createSolarEngineTimerEvent: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineTimerEvent error", e);
        }
        return null;
    }

    /**
     * trackEvent埋点事件
     */
    public static TrackingEvent createTrackEvent(TrackEvent trackEvent) {
        if (trackEvent == null) {
            SdkLogger.debug(TAG, "createSolarEngineEvent: trackEvent is null");
            return null;
        }
        try {
            // storedCount is 4, as for custom events. The event type comes from the TrackEvent
            // rather than a fixed constant.
            TrackingEvent event = createEvent(trackEvent.getEventType(), 4,
                    new SolarEngineTracker(), 1);
            event.setCustomProperties(trackEvent.getCustomProperties());
            // Visitor properties are merged before account properties, both as EVENT_PROPERTY.
            // Either may be null, and a null one is skipped.
            JSONObject visitorProperties = trackEvent.getVisitorProperties();
            if (visitorProperties != null) {
                SolarEngineUtils.mergeJson(SolarEngineUtils.MergeJSONType.EVENT_PROPERTY, event, visitorProperties);
            }
            JSONObject accountProperties = trackEvent.getAccountProperties();
            if (accountProperties != null) {
                SolarEngineUtils.mergeJson(SolarEngineUtils.MergeJSONType.EVENT_PROPERTY, event, accountProperties);
            }
            event.setEventName(trackEvent.getEventName());
            // Duration is recorded only when positive. For example, 0 or a negative value leaves
            // _duration out.
            long duration = trackEvent.getDuration();
            if (duration > 0) {
                event.putInnerProperty("_duration", duration);
            }
            // There is no debug log on this path; the timer wrapper logs the event it receives.
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEvent error", e);
        }
        return null;
    }

    /**
     * 用户属性初始化
     */
    public static TrackingEvent createUserInitEvent(JSONObject jsonObject) {
        try {
            // Each user-property variant builds the base user-set event and then labels it, with
            // the event name and _userset_type holding the same string, here "userInit".
            TrackingEvent trackingEvent = createUserSetEvent(jsonObject);
            trackingEvent.setEventName("userInit");
            trackingEvent.updateProperty("_userset_type", "userInit");
            SdkLogger.debug(TAG, "createSolarEngineEventUserInit: " + trackingEvent);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventUserInit error", e);
        }
        return null;
    }

    /**
     * 用户属性更新
     */
    public static TrackingEvent createUserUpdateEvent(JSONObject jsonObject) {
        try {
            TrackingEvent trackingEvent = createUserSetEvent(jsonObject);
            // Same labelling, with "userUpdate" as both the event name and _userset_type.
            trackingEvent.setEventName("userUpdate");
            trackingEvent.updateProperty("_userset_type", "userUpdate");
            SdkLogger.debug(TAG, "createSolarEngineEventUserUpdate: " + trackingEvent);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventUserUpdate error", e);
        }
        return null;
    }

    /**
     * 用户属性累加
     */
    public static TrackingEvent createUserAddEvent(JSONObject jsonObject) {
        try {
            TrackingEvent trackingEvent = createUserSetEvent(jsonObject);
            // Same labelling, with "userAdd" as both the event name and _userset_type.
            trackingEvent.setEventName("userAdd");
            trackingEvent.updateProperty("_userset_type", "userAdd");
            SdkLogger.debug(TAG, "createSolarEngineEventUserAdd: " + trackingEvent);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventUserAdd error", e);
        }
        return null;
    }

    /**
     * 用户删除事件
     */
    public static TrackingEvent createUserDeleteEvent(SEUserDeleteType seUserDeleteType) {
        if(seUserDeleteType == null){
            SdkLogger.debug(TAG, "createSolarEngineEventUserDelete: seUserDeleteType is null");
            return null;
        }
        try {
            // A delete event carries no properties, so null is passed as the custom properties.
            TrackingEvent trackingEvent = createUserSetEvent(null);
            String eventName;
            // DELETE_BY_ACCOUNTID maps to "userDeleteByAccountId", and any other SEUserDeleteType
            // value maps to "userDeleteByVisitorId".
            if (seUserDeleteType == SEUserDeleteType.DELETE_BY_ACCOUNTID) {
                eventName = "userDeleteByAccountId";
            } else {
                eventName = "userDeleteByVisitorId";
            }
            trackingEvent.setEventName(eventName);
            trackingEvent.updateProperty("_userset_type", eventName);
            SdkLogger.debug(TAG, "createSolarEngineEventUserDelete: " + trackingEvent);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventUserDelete error", e);
        }
        return null;
    }

    /**
     * 用户属性追加
     */
    public static TrackingEvent createUserAppendEvent(JSONObject jsonObject) {
        try {
            TrackingEvent trackingEvent = createUserSetEvent(jsonObject);
            // Same labelling, with "userAppend" as both the event name and _userset_type.
            trackingEvent.setEventName("userAppend");
            trackingEvent.updateProperty("_userset_type", "userAppend");
            SdkLogger.debug(TAG, "createSolarEngineEventUserAppend: " + trackingEvent);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventUserAppend error", e);
        }
        return null;
    }

    /**
     * 创建用户属性要删除的key为value的空字符串
     */
    public static TrackingEvent createUserUnsetEvent(String... property) {
        try {
            // Each non-empty name maps to an empty string. For example, ("age", "", "city") gives
            // {"age":"","city":""}. Null or empty names are skipped, and a repeated name
            // overwrites itself, so duplicates collapse to one key. A null varargs array makes the
            // loop throw, which the catch turns into null.
            JSONObject properties = new JSONObject();
            for (String s : property) {
                if (!TextUtils.isEmpty(s)) {
                    properties.put(s, "");
                }
            }
            TrackingEvent trackingEvent = createUserSetEvent(properties);
            trackingEvent.setEventName("userUnset");
            trackingEvent.updateProperty("_userset_type", "userUnset");
            SdkLogger.debug(TAG, "createSolarEngineEventUserUnset: " + trackingEvent);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventUserUnset error", e);
        }
        return null;
    }

    /**
     * App闪退信息
     */
    public static TrackingEvent createCrashEvent(JSONObject crashInfo) {
        if(crashInfo == null){
            SdkLogger.debug(TAG, "createSolarEngineEventCrash: crashInfo is null");
            return null;
        }
        try {
            // Crash event with storedCount 2. The crash info object is attached directly as its
            // custom properties.
            TrackingEvent trackingEvent = createEvent(EventType.TRACK_EVENT_TYPE_APP_CRASH,
                    2, new SolarEngineTracker(), 1);
            trackingEvent.setCustomProperties(crashInfo);
            SdkLogger.debug(TAG, "createSolarEngineEventCrash: " + trackingEvent);
            return trackingEvent;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventCrash error", e);
        }
        return null;
    }

    /**
     * 订单事件
     */
    public static TrackingEvent createOrderEvent(OrderEventModel orderEventModel) {
        if(orderEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventOrder: seOrderEventModel is null");
            return null;
        }
        try {
            // Order event with storedCount 3. String fields default to "" when null, and
            // _pay_amount is written as the model returns it.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_ORDER,
                    3, new SolarEngineTracker(), 1);
            event.setCustomProperties(orderEventModel.getCustomProperties());
            String orderId = orderEventModel.getOrderId();
            event.putInnerProperty("_order_id", orderId == null ? "" : orderId);
            event.putInnerProperty("_pay_amount", orderEventModel.getPayAmount());
            String currencyType = orderEventModel.getCurrencyType();
            event.putInnerProperty("_currency_type", currencyType == null ? "" : currencyType);
            String payType = orderEventModel.getPayType();
            event.putInnerProperty("_pay_type", payType == null ? "" : payType);
            String status = orderEventModel.getStatus();
            event.putInnerProperty("_status", status == null ? "" : status);
            SdkLogger.debug(TAG, "createSolarEngineEventOrder: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventOrder error", e);
        }
        return null;
    }

    /**
     * 内购事件
     */
    public static TrackingEvent createPurchaseEvent(PurchaseEventModel purchaseEventModel) {
        if(purchaseEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventPurchase: sePurchaseEventModel is null");
            return null;
        }
        try {
            // Purchase event with storedCount 3. String fields default to "" when null, while
            // _pay_amount, _product_num and _pay_status are written as the model returns them.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE,
                    3, new SolarEngineTracker(), 1);
            event.setCustomProperties(purchaseEventModel.getCustomProperties());
            String orderId = purchaseEventModel.getOrderId();
            event.putInnerProperty("_order_id", orderId == null ? "" : orderId);
            event.putInnerProperty("_pay_amount", purchaseEventModel.getPayAmount());
            String currencyType = purchaseEventModel.getCurrencyType();
            event.putInnerProperty("_currency_type", currencyType == null ? "" : currencyType);
            String payType = purchaseEventModel.getPayType();
            event.putInnerProperty("_pay_type", payType == null ? "" : payType);
            String productId = purchaseEventModel.getProductId();
            event.putInnerProperty("_product_id", productId == null ? "" : productId);
            String productName = purchaseEventModel.getProductName();
            event.putInnerProperty("_product_name", productName == null ? "" : productName);
            event.putInnerProperty("_product_num", purchaseEventModel.getProductNum());
            event.putInnerProperty("_pay_status", purchaseEventModel.getPayStatus());
            String failReason = purchaseEventModel.getFailReason();
            event.putInnerProperty("_fail_reason", failReason == null ? "" : failReason);
            SdkLogger.debug(TAG, "createSolarEngineEventPurchase: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventPurchase error", e);
        }
        return null;
    }

    /**
     * 广告归因数据事件
     */
    public static TrackingEvent createAttrEvent(AttrEventModel attrEventModel) {
        if(attrEventModel == null){
            SdkLogger.debug(TAG, "createSolarEngineEventAttr: seAttrEventModel is null");
            return null;
        }
        try {
            // Attribution event with storedCount 3. _is_attr is always true, and every string
            // attribution field defaults to "" when null.
            TrackingEvent event = createEvent(EventType.TRACK_EVENT_TYPE_APP_ATTR, 3,
                    new SolarEngineTracker(), 1);
            event.setCustomProperties(attrEventModel.getCustomProperties());
            event.putInnerProperty("_is_attr", Boolean.TRUE);
            String adnetwork = attrEventModel.getAdNetwork();
            event.putInnerProperty("_adnetwork", adnetwork == null ? "" : adnetwork);
            String subChannel = attrEventModel.getSubChannel();
            event.putInnerProperty("_sub_channel", subChannel == null ? "" : subChannel);
            String adaccountId = attrEventModel.getAdAccountId();
            event.putInnerProperty("_adaccount_id", adaccountId == null ? "" : adaccountId);
            String adaccountName = attrEventModel.getAdAccountName();
            event.putInnerProperty("_adaccount_name", adaccountName == null ? "" : adaccountName);
            String adcampaignId = attrEventModel.getAdCampaignId();
            event.putInnerProperty("_adcampaign_id", adcampaignId == null ? "" : adcampaignId);
            String adcampaignName = attrEventModel.getAdCampaignName();
            event.putInnerProperty("_adcampaign_name", adcampaignName == null ? "" : adcampaignName);
            String adofferId = attrEventModel.getAdOfferId();
            event.putInnerProperty("_adoffer_id", adofferId == null ? "" : adofferId);
            String adofferName = attrEventModel.getAdOfferName();
            event.putInnerProperty("_adoffer_name", adofferName == null ? "" : adofferName);
            String adcreativeId = attrEventModel.getAdCreativeId();
            event.putInnerProperty("_adcreative_id", adcreativeId == null ? "" : adcreativeId);
            String adcreativeName = attrEventModel.getAdCreativeName();
            event.putInnerProperty("_adcreative_name", adcreativeName == null ? "" : adcreativeName);
            String attributionPlatform = attrEventModel.getAttributionPlatform();
            event.putInnerProperty("_attribution_platform", attributionPlatform == null ? "" : attributionPlatform);
            SdkLogger.debug(TAG, "createSolarEngineEventAttr: " + event);
            return event;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable(TAG, "createSolarEngineEventAttr error", e);
        }
        return null;
    }

    /**
     * 删除事件
     */
    public static TrackingEvent createDeleteEvent() {
        // Delete event with storedCount -1 and status 1. There is no try block, so any exception
        // from createEvent reaches the caller.
        return createEvent(EventType.TRACK_EVENT_TYPE_DELETE, -1,
                new SolarEngineTracker(), 1);
    }

    /**
     * 保存checkId，checkId为空或与已保存的值相同时返回true
     */
    public static boolean checkAndStoreId(String key, String checkId) {
        // Each call overwrites the stored value with checkId before comparing, so the result
        // depends only on the previous call. For example, stored "a" with checkId "a" gives true.
        // Stored "a" with checkId "b" stores "b" and gives false. checkId "" stores "" and gives
        // true, and the next non-empty id then gives false.
        synchronized (lock) {
            String cacheId = SharedPreferenceManager.getInstance().getString(key, "");
            SharedPreferenceManager.getInstance().putString(key, checkId);
            if (TextUtils.isEmpty(checkId) || TextUtils.equals(cacheId, checkId)) {
                return true;
            }
        }
        return false;
    }
}
