/*
 * Singleton that runs SDK startup and holds the state other components read through getInstance().
 * preInit persists a per-app flag; init checks the context, the app id and that flag, fills
 * process, session and device fields on the calling thread, then hands doInit to a one-shot worker
 * thread. doInit starts timers, trackers and managers and registers an "sdk_init" dependency; when
 * it is ready, onDependencyInit sets initSuccess, reports code 0 and replays events that track()
 * queued before init succeeded. Most helpers are created on first use, several under a lock on the
 * class object, and both TrackManager instances take their limits from createTrackerConfig.
 */
package app.tracking;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import app.network.AppDeviceInfo;
import app.network.ExecutorProvider;

import com.reyun.solar.engine.core.DeviceInfoManager;
import com.reyun.solar.engine.core.EventProperty;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import report.EventDecorator;
import report.TrackConfig;
import report.TrackEventListener;
import report.TrackManager;

import app.util.AmazonIdManager;
import app.util.AppIdUtils;
import app.util.AutoTrackProps;
import app.util.IdCollector;
import app.util.JsonValidator;
import app.util.SdkLogger;
import app.util.TaskExecutor;
import app.util.TimerManager;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import solar.engine.api.AttributionCallback;
import solar.engine.api.AttributionConfig;
import solar.engine.api.ConfigProvider;
import solar.engine.api.DeepLinkCallback;
import solar.engine.api.DelayDeepLinkCallback;
import solar.engine.api.InitCallback;
import solar.engine.api.InitConfig;

import autotrack.AutoTrackConfig;

import org.json.JSONObject;

import app.jsbridge.AppDataInterface;
import app.jsbridge.JsInvoker;

import partner.PartnerManager;
import app.setting.SettingManager;
import session.SessionTracker;
import app.network.RequestSender;
import referrer.InstallReferrerManager;
import launch.LaunchTracker;
import channel.ChannelManager;
import remoteconfig.RemoteConfigHelper;
import identity.IdentityResult;
import oaid.OaidManager;
import velvotor.AppSetIdManager;

/**
 * SDK（Software Development Kit）的核心类，负责初始化和管理 SDK 的主要功能。
 * 该类使用双重检查锁定（Double-Checked Locking）实现单例模式。
 */
public class SdkCore {
    // 标记 SDK 是否为首次启动
    public boolean isFirstSdkStart = false;
    // SDK 初始化耗时
    public long initDuration = 0L;
    // SDK 的单例实例
    public static volatile SdkCore sInstance;
    // 应用的上下文
    public Context appContext;
    // 存储 SDK 的初始化配置
    public InitConfig initConfig;
    // 用于存储待执行的初始化任务
    public CopyOnWriteArrayList pendingInitTasks;
    /**
     * Null means not yet set; isOverseas then falls back to the InitConfig value and caches it
     * here.
     */
    public Boolean overseasArea;
    // 归因配置对象
    public AttributionConfig attributionConfig;
    // 初始化结果回调
    public OnceInitCallback initCallbackNotifier;
    // 处理设备信息相关操作的管理器
    public volatile DeviceInfoManager deviceInfoManager;
    // 存储 SDK 的唯一标识符
    public String uuid;
    // 设备信息的 JSON 对象，可用于存储各种设备属性
    public JSONObject deviceJson;
    // 存储会话的唯一标识符
    public String sessionId;

    // 应用的包名
    public String packageName;
    // 标记当前进程是否为主进程
    public boolean isMainProcess;
    // 当前进程的名称
    public String processName;
    // 存储设备的额外信息
    public volatile AppDeviceInfo deviceInfo;
    // 应用程序的启动时间
    public static long sBootTime;
    // 渠道信息
    public String channel;
    // 渠道管理器
    public volatile ChannelManager channelManager;
    // 网页 JS 桥的数据接口
    public AppDataInterface appDataInterface;
    // 存储预设事件属性的对象
    public volatile PresetEventProperties eventPropertyStore;
    // super properties merged into every tracked event
    public volatile SuperProperties superProperties;
    // 用户属性
    public volatile EventProperty userProperty;
    /**
     * Created on first getUserProfile call without a lock.
     */
    public volatile UserProfile userProfile;
    // 处理事件上报的管理器
    public volatile TrackManager eventTracker;
    // 处理日志上报的管理器
    public volatile TrackManager logTracker;
    /**
     * Null until the first success or failure notification; isInitialized treats null the same as
     * false.
     */
    public volatile AtomicBoolean initSuccess;
    /**
     * Replaced by a new true instance once init passes its duplicate-call checks, and cleared by
     * both notifyInitFailed and notifyInitSuccess.
     */
    public volatile AtomicBoolean initializing;
    /**
     * Cached by isReportEventEnabled from the "disableReportEvent" setting on first call; later
     * calls return this cached value.
     */
    public Boolean reportEnabled;
    /**
     * Cached by isLogRecordEnabled on first call; once set, that method returns it without reading
     * settings again.
     */
    public Boolean logEnabled;
    /**
     * Created on demand by getDistinctIdManager; doInit loads the stored distinct id into it
     * first.
     */
    public volatile DistinctIdManager distinctIdManager;

    // 用于延迟处理的缓存任务列表
    public CopyOnWriteArrayList pendingTasks;
    // 归因管理器
    public volatile AttributionManager attributionManager;
    // 深度链接回调的实现
    public DeepLinkCallback deepLinkCallback;
    // 访客ID
    public String visitorId;
    // 账户的唯一标识符
    public String accountId;

    /**
     * Created on first getRemoteConfigHelper call without a lock.
     */
    public RemoteConfigHelper remoteConfigHelper;
    /**
     * Built by getRemoteConfig from appContext, appId and the InitConfig endpoint, so it needs
     * init to have set those fields.
     */
    public RemoteConfigHolder remoteConfigHolder;
    // 应用的 ID，通常在初始化时设置
    public String appId;
    /**
     * Holds named readiness flags such as "remote_config_init" and builds the "sdk_init" proxy
     * used in doInit.
     */
    public volatile DependencyManager dependencyManager;
    /**
     * Its thread is started in doInit before either tracker starts.
     */
    public volatile TimerManager timerManager;

    /**
     * Only stored and returned by the setter and getter in this class.
     */
    public DelayDeepLinkCallback delayDeepLinkCallback;

    /**
     * The "sdk_init" proxy created in doInit; notifyInitSuccess does nothing until this exists and
     * all its dependencies are ready.
     */
    public DependencyProxy initTask;

    /**
     * 获取 SdkCore 的单例实例
     * 使用双重检查锁定提高性能
     *
     * @return SdkCore 实例
     */
    public static SdkCore getInstance() {
        // sInstance is volatile, so this unlocked check never sees a partly built object; the
        // second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (sInstance == null) {
            synchronized (SdkCore.class) {
                if (sInstance == null) {
                    sInstance = new SdkCore();
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建并返回一个AttributionCallback实例，用于处理归因结果的回调。
     * 该回调实例用于SDK内部，处理归因成功和失败的情况。
     *
     * @return AttributionManager.AttributionCallback 实例
     */
    public static AttributionManager.AttributionCallback createAttributionListener() {
        // The callback is looked up on the current InitConfig when a result arrives, not when this
        // listener is built; with no callback registered the result is only logged.
        return new AttributionManager.AttributionCallback() {
            @Override
            public void onAttribution(JSONObject inputJson) {
                AttributionCallback callback = SdkCore.getInstance().getInitConfig().getAttributionCallback();
                if (callback != null) {
                    callback.onAttribution(inputJson);
                } else {
                    // 当没有回调接口时，仅记录调试信息
                    SdkLogger.debug("AttributionManager", "OnAttributionCallback onAttributionSuccess.");
                }

            }

            @Override
            public void onFailure(int errorCode) {
                AttributionCallback callback = SdkCore.getInstance().getInitConfig().getAttributionCallback();
                if (callback != null) {
                    callback.onFailure(errorCode);
                } else {
                    // 当没有回调接口时，仅记录调试信息
                    SdkLogger.debug("AttributionManager", "OnAttributionCallback onAttributionFail.");
                }

            }
        };
    }

    /**
     * 使用配置初始化伙伴 SDK
     * 初始化出错时仅记录日志，不影响整体流程
     */
    public static void initPartnerSdks(Context context, InitConfig initConfig) {
        // With no partner configs PartnerManager is never touched.
        if (initConfig.getPartnerConfigs() == null || initConfig.getPartnerConfigs().isEmpty()) {
            return;
        }

        // Throwable is caught, so errors as well as exceptions from partner setup are logged
        // instead of aborting doInit.
        try {
            PartnerManager.getInstance().initialize(context, initConfig.getPartnerConfigs());
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("SE.%s", "Error in initializePartnerSDKs", e);
        }
    }

    public static void initActivityTracking(Context context) {
        // Only the main process registers lifecycle callbacks and starts session tracking. The
        // cast needs an Application; doInit passes the application context that init stored.
        if (SdkCore.getInstance().isMainProcess()) {
            ((Application)context).registerActivityLifecycleCallbacks(new AutoTrackManager());
            // The tracker is told whether the last app exit is older than the session timeout; the
            // object is not kept here.
            new SessionTracker(SdkCore.getInstance().isAppExitTimeout());
        }
    }

    /**
     * 获取 DistinctIdManager 的单例实例
     *
     * @return DistinctIdManager 实例
     */
    public DistinctIdManager getDistinctIdManager() {
        // Uses the same class-level lock as the other lazy getters, so at most one manager is
        // created.
        if (this.distinctIdManager == null) {
            synchronized (SdkCore.class) {
                if (this.distinctIdManager == null) {
                    this.distinctIdManager = new DistinctIdManager();
                }
            }
        }
        return this.distinctIdManager;
    }

    /**
     * Touches only components that already exist; it reads the fields directly instead of the
     * getters, so it never creates a tracker.
     */
    public void resumeAllTimers() {
        SdkLogger.debug("SolarEngine", "resumeAllTimers invoked");
        if (this.eventTracker != null) {
            this.eventTracker.getComponents().getTimer().resume();
        }
        if (this.logTracker != null) {
            this.logTracker.getComponents().getTimer().resume();
        }
        // Attribution requests resume together with the tracker timers; pauseAllTimers stops them.
        if (this.attributionManager != null) {
            this.attributionManager.resumeRequest();
        }
    }

    public TrackManager getEventTracker() {
        // While reporting is disabled no tracker is built and null is returned, which
        // startEventTracking and ReportingTracker check for.
        if (this.eventTracker == null && this.isReportEventEnabled()) {
            synchronized (SdkCore.class) {
                if (this.eventTracker == null) {
                    // The event tracker gets a listener, the event request sender and session ids
                    // added by its decorator.
                    TrackConfig trackConfig = this.createTrackerConfig(new TrackEventListener(), ExecutorProvider.eventRequestSender(), true);
                    this.eventTracker = TrackManager.getInstance("se_event", this.appContext, trackConfig);
                }
            }
        }
        return this.eventTracker;
    }

    /**
     * The channel is always stored but reaches the JS bridge only when it is not empty.
     */
    public void setChannel(String channel) {
        this.channel = channel;
        if (!TextUtils.isEmpty(channel)) {
            JsInvoker.sendProperty("_channel", channel);
        }
    }

    /**
     * Creates the channel manager on first use if doInit has not already done so.
     */
    public IdentityResult getIdManager() {
        return this.getChannelManager().getIdentityResult();
    }

    public void setDeepLinkCallback(DeepLinkCallback deepLinkCallback) {
        this.deepLinkCallback = deepLinkCallback;
    }

    public void setDelayDeepLinkCallback(DelayDeepLinkCallback delayDeepLinkCallback) {
        this.delayDeepLinkCallback = delayDeepLinkCallback;
    }

    public boolean isFirstSdkStart() {
        return this.isFirstSdkStart;
    }

    public void setDataCollectEnabled(boolean isDataCollectEnabled) {
        // Writes into the InitConfig, so it needs init to have assigned initConfig first.
        this.getInitConfig().setDataCollectEnabled(isDataCollectEnabled);
    }

    public TrackManager getLogTracker() {
        // Created only when isLogRecordEnabled holds, which also needs event reporting to be
        // enabled.
        if (this.logTracker == null && this.isLogRecordEnabled()) {
            synchronized (SdkCore.class) {
                if (this.logTracker == null) {
                    // The log tracker has no listener, uses the log request sender and no session
                    // id.
                    TrackConfig trackConfig = this.createTrackerConfig(null, ExecutorProvider.logRequestSender(), false);
                    this.logTracker = TrackManager.getInstance("se_log", this.appContext, trackConfig);
                }
            }
        }
        return this.logTracker;
    }

    public void setDeviceIdentity(String identity) {
        this.getIdManager().setIdentity(identity);
    }

    public void setAttributionConfig(AttributionConfig attributionConfig) {
        this.attributionConfig = attributionConfig;
    }

    public PresetEventProperties getEventPropertyStore() {
        // Lazy creation without a lock, unlike the managers guarded by the class lock.
        if (this.eventPropertyStore == null) {
            this.eventPropertyStore = new PresetEventProperties();
        }
        return this.eventPropertyStore;
    }

    /**
     * 设置访客ID。
     *
     * @param visitorId 访客ID，将被存储。
     */
    public void setVisitorId(String visitorId) {
        // 更新SdkCore中的visitorId字段
    this.visitorId = visitorId;
    // 通过SharedPreferenceManager存储visitorId，若visitorId为空则存储空字符串
    SharedPreferenceManager.getInstance().putString("visitor_id", visitorId == null ? "" : visitorId);
    // 如果visitorId非空，则通过JsInvoker发送key-value对
    if (!TextUtils.isEmpty(visitorId)) {
        JsInvoker.sendKeyValue("_visitor_id", visitorId);
    }
    }

    public JSONObject getAutoTrackProperties() {
        // Before init succeeds callers get null instead of the auto-track properties.
        if (SdkCore.getInstance().isInitialized()) {
            return AutoTrackProps.getProperties();
        }
        return null;
    }

    public final void startEventTracking() {
        // No-op when reporting is disabled, since the getter then returns null.
        TrackManager trackManager = this.getEventTracker();
        if (trackManager == null) {
            return;
        }
        trackManager.start();
    }

    public String getProcessName() {
        return this.processName;
    }

    public final void startLogTracking() {
        TrackManager trackManager = this.getLogTracker();
        if (trackManager == null) {
            return;
        }
        trackManager.start();
    }

    public RemoteConfigHolder getRemoteConfig() {
        if(this.remoteConfigHolder == null) {
            // The holder captures appId and the endpoint at first call, so a call before init
            // builds it from unset fields.
            this.remoteConfigHolder = new RemoteConfigHolder(this.appContext, this.appId, this.initConfig.getRemoteConfigEndpoint());
        }
        return this.remoteConfigHolder;
    }

    public void track(TrackingEvent event) {
        // Null events are dropped without queuing.
        if (event == null) {
            return;
        }

        // The event picks its own tracker when the task runs, not when it is queued.
        Runnable task = () -> {
            event.getTracker().track(event);
        };

        // Before init succeeds the task is queued in pendingTasks and posted later by
        // runPendingTasks from onDependencyInit; an event tracked during startup is therefore sent
        // once "sdk_init" is ready.
        if (this.isInitialized()) {
            TaskExecutor.execute(task);
        } else {
            this.addPendingTask(task);
        }
    }

    public RemoteConfigHelper getRemoteConfigHelper() {
        if(this.remoteConfigHelper == null) {
            this.remoteConfigHelper = new RemoteConfigHelper();
        }
        return this.remoteConfigHelper;
    }

    /**
     * 设置是否为海外区域。
     *
     * @param isOverseas 是否为海外区域。true表示海外区域，false表示非海外区域。
     */
    public void setOverseasArea(Boolean isOverseas) {
        // 将海外区域标志设置到实例变量中，以便在SDK中使用。
        this.overseasArea = isOverseas;
    }

    public AppDeviceInfo getDeviceInfo() {
        if (this.deviceInfo == null) {
            synchronized (SdkCore.class) {
                if (this.deviceInfo == null) {
                    // Built once under the class lock from the upload configuration helper.
                    this.deviceInfo = SolarEngineUtils.buildUploadConfig();
                }
            }
        }
        return this.deviceInfo;
    }

    public AttributionConfig getAttributionConfig() {
        return this.attributionConfig;
    }

    public SuperProperties getSuperProperties() {
        if (this.superProperties == null) {
            synchronized (SdkCore.class) {
                if (this.superProperties == null) {
                    // Created once under the class lock and shared by every caller.
                    this.superProperties = new SuperProperties();
                }
            }
        }
        return this.superProperties;
    }

    public AppDataInterface getAppDataInterface() {
        if (this.appDataInterface == null) {
            // doInit calls this getter once so the bridge object exists after startup.
            this.appDataInterface = new AppDataInterface();
        }
        return appDataInterface;
    }

    /**
     * 获取当前操作的唯一标识符SessionID。
     * 如果当前SessionID未设置，则通过resolveSessionId方法解析并返回。
     *
     * @return 当前操作的唯一标识符SessionID。
     */
    public String getSessionId() {
        // 检查sessionId是否为空，为空则尝试从SharedPreferences中获取或生成一个新的sessionId
        if (TextUtils.isEmpty(sessionId)) {
            // 调用resolveSessionId方法解析或生成sessionId
            sessionId = resolveSessionId(false);
        }
        // 返回当前的sessionId
        return sessionId;
    }

    public long getInitDuration() {
        // Covers only the synchronous part of init, measured before the worker thread starts;
        // doInit time is not included.
        return this.initDuration;
    }

    public EventProperty getUserProperty() {
        if (this.userProperty == null) {
            // All user properties share the "se_user_property" name.
            this.userProperty = new EventProperty("se_user_property");
        }
        return this.userProperty;
    }

    public TimerManager getTimerManager() {
        if (this.timerManager == null) {
            synchronized (SdkCore.class) {
                if (this.timerManager == null) {
                    // Created under the class lock; doInit starts its thread.
                    this.timerManager = new TimerManager();
                }
            }
        }
        return this.timerManager;
    }

    /**
     * Shared by both trackers: the event tracker passes a TrackEventListener and true so
     * EventDecorator adds the session id, while the log tracker passes null and false. With
     * eventPollingInterval set to 10 the timeout becomes 10000 ms.
     */
    public final TrackConfig createTrackerConfig(TrackEventListener listener, RequestSender sender, boolean addSessionId) {
        // In debug model every event is flushed (max count 1); otherwise flushBulkSize applies,
        // default 5. The polling interval setting is in seconds, so the default 5 becomes 5000 ms.
        // The retry limit is fixed at 200.
        return (new TrackConfig.TrackConfigBuilder())
                .setListener(listener)
                .setRequestSender(sender)
                .setMaxCount(this.getInitConfig().isDebugModel() ? 1 : SettingManager.getInstance().getInt("flushBulkSize", 5))
                .setReporter(new EventDecorator(addSessionId))
                .setTimeoutMillis(SettingManager.getInstance().getInt("eventPollingInterval", 5) * 1000)
                .setMaxRetryCount(200)
                .build();
    }

    public UserProfile getUserProfile() {
        if (this.userProfile == null) {
            // Created on first call without a lock.
            this.userProfile = new UserProfile();
        }
        return this.userProfile;
    }

    public long getBootTime() {
        // Cached in a static field; a result of zero or less is fetched again on the next call.
        if (sBootTime <= 0L) {
            sBootTime = SolarEngineUtils.getBootTime();
        }
        return sBootTime;
    }

    public String getUuid() {
        // Set by init from generateUuid, so each init run yields a new value, also persisted under
        // "UUID".
        return this.uuid;
    }

    public String getStableId() {
        // Falls back in order: in-memory visitor id, persisted visitor id, distinct id, device id,
        // then the persisted UUID. With no visitor id and an empty distinct id, a device id "d1"
        // is returned; if every source is empty the result is empty.
        if (!TextUtils.isEmpty(this.visitorId)) {
            return this.visitorId;
        } else {
            // The stored value, possibly empty, is cached into visitorId here, so a later
            // non-empty save is picked up on the next empty check.
            this.visitorId = SharedPreferenceManager.getInstance().getString("visitor_id", "");
            if (!TextUtils.isEmpty(this.visitorId)) {
                return this.visitorId;
            } else {
                String id = this.getDistinctIdManager().getDistinctId();
                if (TextUtils.isEmpty(id)) {
                    id = this.getDeviceInfoManager().getDeviceId(this.getAppContext());
                    if (TextUtils.isEmpty(id)) {
                        id = SharedPreferenceManager.getInstance().getString("UUID", "");
                    }
                }

                return id;
            }
        }
    }

    /**
     * 初始化依赖就绪后，执行积压的任务
     */
    public void runPendingTasks() {
        // CopyOnWriteArrayList iterators walk a snapshot, so removing each runnable while looping
        // is allowed and every queued task is posted once; tasks added during the loop stay in the
        // list.
        if (this.pendingTasks != null && !this.pendingTasks.isEmpty()) {
            Iterator iterator = this.pendingTasks.iterator();

            while(iterator.hasNext()) {
                Runnable runnable = (Runnable)iterator.next();
                TaskExecutor.post(runnable);
                this.pendingTasks.remove(runnable);
            }
        }
    }

    public final void initInstallTracking() {
        // The listener is registered before any request so the first result has somewhere to go.
        this.getAttributionManager().init(createAttributionListener());
        // A new attribution request is made only when "install_send" is stored as true.
        if (SharedPreferenceManager.getInstance().getBoolean("install_send", false)) {
            this.getAttributionManager().requestAttribution(true);
        }
    }

    public final void initRemoteConfig() {
        // Remote config starts only when it is both supported and enabled in the held config.
        if(getRemoteConfigHelper().isSupported() && getRemoteConfig().getRemoteConfig().isEnabled()) {
            getRemoteConfigHelper().init();
        } else {
            // When remote config is off its key is marked ready at once, so nothing waiting on
            // "remote_config_init" stays blocked.
            getDependencyManager().markReady("remote_config_init");
        }
    }

    /**
     * 运行待处理的初始化任务。
     * 该方法遍历并执行所有在pendingInitTasks列表中的任务，然后将这些任务从列表中移除。
     */
    public final void runPendingInitTasks() {
        // 检查pendingInitTasks列表是否存在且非空
        if (this.pendingInitTasks != null && !this.pendingInitTasks.isEmpty()) {
            // 获取待处理任务列表的迭代器
            Iterator iterator = this.pendingInitTasks.iterator();

            // 遍历所有待处理的任务
            while(iterator.hasNext()) {
                // 获取当前任务
                Runnable runnable = (Runnable)iterator.next();
                // 执行当前任务
                runnable.run();
                // 任务执行完毕后，从列表中移除
                this.pendingInitTasks.remove(runnable);
            }
        }
    }
    public void init(Context appContext, String appId, InitConfig initConfigs, InitCallback initCallback) {
        // Logging is set up before any check, so the failure messages below are printed when debug
        // is on.
        boolean isDebug = initConfigs.isDebug();
        // 设置日志输出
        SdkLogger.setup(isDebug, appContext);
        // 标记日志开关
        SdkLogger.setDebugSwitch(new AtomicBoolean(isDebug));

        // A call made while another init runs returns before its own callback is wrapped, so only
        // the running init reports a result.
        if( this.isInitializing()) {
            SdkLogger.debug("Init", "solar engine sdk is initializing");
            return;
        }

        // 初始化回调
        this.initCallbackNotifier = new OnceInitCallback(initCallback);
        // 检查SDK是否已初始化
        if (this.isInitialized()) {
            SdkLogger.debug("Init", "Initialization of SolarEngineSDK has already been completed. Please avoid repeated initialization.");
            // A repeat call after success reports code 0 at once to the new callback.
            this.initCallbackNotifier.notifyResult(0);
            return;
        }

        long startTime = SystemClock.elapsedRealtime();
        // Every failure path below goes through notifyInitFailed, which clears this flag so a
        // later init can try again.
        this.initializing = new AtomicBoolean(true);
        // 检查Context是否有效
        if (appContext == null) {
            SdkLogger.error("Init", "context can not be null");
            this.notifyInitFailed(103);
            return;
        }

        // 设置SDK的Context为应用程序的Context
        this.appContext = appContext.getApplicationContext();
        // Storage is opened and marked ready before queued init tasks run, so they can read and
        // write preferences; this happens even if the app id check then fails.
        SharedPreferenceManager.getInstance().init(this.getAppContext(), appId);
        SharedPreferenceManager.getInstance().markReady();
        this.runPendingInitTasks();
        if (TextUtils.isEmpty(appId)) {
            SdkLogger.error("Init", "advertiserID appID userId or token can not be empty");
            this.notifyInitFailed(102);
            return;
        }
        this.appId = appId;

        // The flag is written by preInit under the same derived key and is persisted, so preInit
        // from an earlier launch also satisfies it.
        boolean isPreInit = SharedPreferenceManager.getInstance().getBoolean(buildPreInitKey(appContext), false);
        if (!isPreInit) {
            SdkLogger.error("Init", "please preInit first !");
            this.notifyInitFailed(101);
            return;
        }

        // Assigned only after the checks pass, so an early failure keeps whatever config was there
        // before.
        this.initConfig = initConfigs;
        ReinstallChecker reinstallChecker = new ReinstallChecker();
        reinstallChecker.checkReinstall(appContext);
        this.packageName = appContext.getPackageName();
        // One process list serves both the main-process check and the process-name lookup.
        List processInfos = SolarEngineUtils.getRunningAppProcesses(appContext);
        int processId = Process.myPid();
        this.isMainProcess = SolarEngineUtils.isMainProcess(processInfos, processId, this.packageName);
        // Must follow the isMainProcess assignment, because resolveSessionId branches on it.
        this.sessionId = this.resolveSessionId(false);
        // A fresh UUID is made and persisted on every init run.
        this.uuid = this.generateUuid();
        this.setOverseasArea(initConfigs.isOverseas());
        this.deviceJson = SolarEngineUtils.getDeviceJson(appContext);
        // Defaults to true when absent and is cleared at once, so only the first init on an
        // install sees true.
        this.isFirstSdkStart = SharedPreferenceManager.getInstance().getBoolean("is_first_sdk_start", true);
        if (this.isFirstSdkStart) {
            SharedPreferenceManager.getInstance().putBoolean("is_first_sdk_start", false);
        }

        this.processName = SolarEngineUtils.getProcessName(processInfos, processId, this.packageName);
        // Measured before settings setup and the worker thread, so background work is excluded.
        this.initDuration = SystemClock.elapsedRealtime() - startTime;
        SolarEngineUtils.logProcess(this.isMainProcess(), this.processName);
        // Settings must be ready before doInit reads flush size, polling interval and the report
        // flags.
        SettingManager.getInstance().init(SolarEngineUtils.isCustomDomainEnabled(initConfigs.getDomainConfig()));
        // Receives the application context, which initActivityTracking later casts to Application.
        this.startInitThread(this.getAppContext(), initConfigs, this.uuid);
    }

    public final void onDependencyInit(ConcurrentHashMap result) {
        // The dependency result map is not read; success is reported first so replayed tasks that
        // call track see isInitialized as true.
        SdkLogger.debug("Init", "init dependency success");
        notifyInitSuccess();
        this.runPendingTasks();
    }

    public final void startInitThread(Context context, InitConfig config, String uuid) {
        // 创建单线程的执行器
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // 将初始化任务提交到线程中
        executor.execute(() -> this.doInit(config, context, uuid));
        executor.shutdown();
    }


    public final void doInit(InitConfig initConfigs, Context context, String uuid) {
        try {
            // The distinct id is loaded before anything that may report events.
            this.getDistinctIdManager().loadDistinctId();
            DomainNameManager domainManager = DomainNameManager.getInstance();
            // The custom domain is applied and then validated; an invalid one fails with 110
            // before any tracker or timer starts.
            domainManager.applyCustomDomain(initConfigs.getDomainConfig());
            if (!domainManager.isDomainValid(initConfigs.getDomainConfig())) {
                this.notifyInitFailed(110);
                return;
            }
            // Timers start before the event tracker so its flush timer has a running thread.
            this.getTimerManager().startThread();
            this.startEventTracking();
            initPartnerSdks(context, initConfigs);
            this.getDependencyManager().setDebugModel(initConfigs.isDebugModel());
            this.initTask = this.getDependencyManager().createDependency("sdk_init");
            // The proxy calls onDependencyInit once every dependency under this uuid key is ready.
            this.initTask.requestDependenciesWithKey(uuid, (result) -> this.onDependencyInit((ConcurrentHashMap) result));
            // The latch is set atomically, as the proxy's listeners do, so a dependency that becomes
            // ready on another thread at this moment cannot run onDependencyInit a second time.
            if (this.initTask.isAllReady() && this.initTask.ready.compareAndSet(false, true)) {
                this.onDependencyInit(this.initTask.getDependencies());
            }
            // Work from here on runs whether or not "sdk_init" was already ready, so success may
            // be reported before it finishes.
            InstallReferrerManager.getInstance().init(context);
            this.getChannelManager().init(context);
            new InstallManager().init();
            this.getDeviceInfoManager().readAndroidId(context);
            this.getDeviceInfoManager().readUserAgent(context);
            this.getDeviceInfoManager().readDeviceId(context);
            initActivityTracking(context);
            // Marks "remote_config_init" ready directly when remote config is off.
            this.initRemoteConfig();
            LaunchTracker launchTracker = new LaunchTracker();
            launchTracker.start();
            (new IdCollector(context)).collect();
            // The log tracker is started late and only when log recording is enabled.
            this.startLogTracking();
            this.initInstallTracking();
            // Called only so the JS bridge object is created.
            this.getAppDataInterface();
            this.logInitInfo(initConfigs, uuid);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("Init", "init exception", e);
            // Any exception in the steps above reports 105 and clears the initializing flag.
            this.notifyInitFailed(105);
        }
    }

    public final String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        // Persisted so getStableId can use it as its last fallback.
        SharedPreferenceManager.getInstance().putString("UUID", uuid);
        return uuid;
    }

    public boolean isAppExitTimeout() {
        // With no stored exit time the gap equals the current epoch milliseconds, so a first
        // launch counts as timed out.
        long lastEndSession = SharedPreferenceManager.getInstance().getLong("app_exit_time", 0L);
        long interval = System.currentTimeMillis() - lastEndSession;
        // The gap is in milliseconds; an exit stored 10000 ms ago returns false whenever
        // sessionTimeout is 10000 or more.
        return interval > SessionTracker.sessionTimeout;
    }

    /**
     * 将一个任务添加到SDK初始化的临时任务队列中。
     * 这些任务会在预初始化或初始化时执行。
     *
     * @param task 一个Runnable任务，将在预初始化或初始化时执行。
     */
    public void addPendingInitTask(Runnable task) {
        // 确保pendingInitTasks已初始化
        if (this.pendingInitTasks == null) {
            // A CopyOnWriteArrayList lets runPendingInitTasks remove entries while iterating a
            // snapshot.
            this.pendingInitTasks = new CopyOnWriteArrayList();
        }
        // 将传入的任务添加到临时任务队列中
        this.pendingInitTasks.add(task);
    }

    public boolean canReportIds() {
        // When isCnBuild() returns true, the GDPR, COPPA and kids-app settings are not consulted.
        if (SolarEngineUtils.isCnBuild()) {
            return true;
        } else {
            // Any one of the three settings blocks id reporting; GDPR off with COPPA on gives
            // false, and recheckIds then skips all id reads.
            return !this.isGdprArea() && !this.isCoppaEnabled() && !this.isKidsAppEnabled();
        }
    }

    /**
     * 添加一个待执行的任务到任务列表中
     * 如果任务列表尚未初始化，则在添加任务之前进行初始化
     *
     * @param task 待添加的任务，类型为Runnable，表示一个可运行的任务
     */
    public void addPendingTask(Runnable task) {
        // 如果任务列表尚未初始化，则进行初始化
        if (this.pendingTasks == null) {
            // Same list type as pendingInitTasks, so runPendingTasks can remove entries during
            // iteration.
            this.pendingTasks = new CopyOnWriteArrayList();
        }
        // 将任务添加到任务列表中
        this.pendingTasks.add(task);
    }

    public boolean isCoppaEnabled() {
        // Reads initConfig, so this needs init to have assigned it.
        return this.initConfig.isCoppaEnabled();
    }

    /**
     * 处理深度链接的方法。
     * 该方法接收一个深度链接的URI，然后分析该链接。
     * 如果配置了深度链接回调函数，则调用回调函数处理结果；
     * 否则，会记录错误日志。
     *
     * @param uri 深度链接的URI
     */
    public void handleDeepLink(Uri uri) {
        // 使用DeepLinkManager的实例来分析深度链接，提供了一个回调来处理分析结果
        DeepLinkManager.getInstance().analyzeDeepLink(uri, (code, message) -> {
            // 检查是否配置了深度链接回调，并且该回调不为空
            if (JsonValidator.isValid(SdkCore.getInstance().deepLinkCallback)) {
                // 调用深度链接回调函数，传递结果和消息
                SdkCore.getInstance().deepLinkCallback.onResult(code, message);
            } else {
                // 如果没有配置深度链接回调或回调为空，记录错误日志
                SdkLogger.error("SE.%s", "not found deepLinkCallBack.");
            }
        });
    }

    public boolean isReportEventEnabled() {
        if (this.reportEnabled == null) {
            // When "disableReportEvent" is true this is false, no event tracker is built, and
            // isLogRecordEnabled is false as well.
            this.reportEnabled = !SettingManager.getInstance().getBoolean("disableReportEvent", false);
        }
        return this.reportEnabled;
    }

    /**
     * 通知初始化失败
     * 当系统初始化过程中出现任何异常或问题时，调用此方法来记录失败状态并通知相关组件
     *
     * @param errorCode 导致初始化失败的错误码
     */
    public void notifyInitFailed(int errorCode) {
        // 初始化成功状态标志为失败
        if (this.initSuccess == null) {
            // 初始化成功状态标志
            this.initSuccess = new AtomicBoolean();
        }
        // Either flag may still be null here, so each is created before it is set.
        this.initSuccess.set(false);
        // 初始化状态标志为未进行
        if (this.initializing == null) {
            // 初始化状态标志
            this.initializing = new AtomicBoolean();
        }
        // Clearing this lets a later init call pass the in-progress check.
        this.initializing.set(false);
        SdkLogger.debug("Init", "checkCallbackStatus callback init failed by code = " + errorCode);
        // init assigns the notifier before any path that reaches this call.
        this.initCallbackNotifier.notifyResult(errorCode);
    }

    public boolean isOverseas() {
        if (this.overseasArea == null) {
            // Only used when setOverseasArea was never called; the config value is cached for
            // later calls.
            this.overseasArea = this.initConfig.isOverseas();
        }
        return this.overseasArea;
    }

    /**
     * 通知初始化成功的方法。
     * 当初始化任务的依赖全部就绪时，标记初始化成功并回调结果。
     */
    public void notifyInitSuccess() {
        // 检查初始化任务是否存在且准备就绪
        if (this.initTask != null && this.initTask.isAllReady()) {

            // Guarded by the all-ready check, so a call before doInit creates initTask changes
            // nothing.
            if(this.initSuccess == null) {
                this.initSuccess = new AtomicBoolean();
            }
            this.initSuccess.set(true);

            if(this.initializing == null) {
                this.initializing = new AtomicBoolean();
            }
            // Clearing initializing together with setting initSuccess means a later init takes the
            // already-completed branch.
            this.initializing.set(false);
            // 输出SDK启动成功的调试信息
            SdkLogger.debug("Init", "will eject SDK initiate success callback");

            // Success is reported with code 0, the same code used for a repeat init.
            this.initCallbackNotifier.notifyResult(0);
        }
    }

    public boolean isLogRecordEnabled() {
        if (this.logEnabled == null) {
            // All four must hold: "disableRecordLog" is 0, no custom domain, event reporting
            // enabled and debug model off; debug model alone makes this false.
            this.logEnabled = SettingManager.getInstance().getInt("disableRecordLog", 0) == 0 && !SolarEngineUtils.isCustomDomainEnabled(this.getInitConfig().getDomainConfig()) && this.isReportEventEnabled() && !this.getInitConfig().isDebugModel();
        }
        return this.logEnabled;
    }

    public boolean isGdprArea() {
        return this.initConfig.isGdprEnabled();
    }

    /**
     * 生成新的会话ID。
     * 此方法创建一个基于UUID的随机ID，并将其保存到共享偏好设置中。
     *
     * @param isMainProcess 表示当前是否在主进程中运行。
     * 如果为true，则会在共享偏好设置中标记生成的会话ID是在主进程中生成的。
     */
    public final void generateSessionId(boolean isMainProcess) {
        this.sessionId = UUID.randomUUID().toString();
        // The owning process is stored too, so resolveSessionId in the main process can tell
        // whether to take over the id.
        SharedPreferenceManager.getInstance().putString("session_id", this.sessionId);
        SharedPreferenceManager.getInstance().putBoolean("session_id_by_main_process", isMainProcess);
    }

    public boolean isInitialized() {
        return this.initSuccess != null && this.initSuccess.get();
    }

    /**
     * 解析或生成新的会话ID。
     * 该方法首先尝试从共享偏好设置中获取已存在的会话ID。如果应用处于主进程且符合特定条件，
     * 则可能会生成新的会话ID；否则，会使用已存在的会话ID或保留当前的会话ID。
     *
     * @param forceNew 是否强制生成新的会话ID。
     * @return 解析或生成的会话ID。
     */
    public final String resolveSessionId(boolean forceNew) {
        // 尝试从共享偏好设置中获取已存在的会话ID
        String persistedId = SharedPreferenceManager.getInstance().getString("session_id", "");
        // In the main process, a missing stored id gives a new one; a stored id made by the main
        // process is reused unless forceNew or exit timeout asks for a new one; a stored id from
        // another process leaves the current field unchanged.
        if (this.isMainProcess()) {
            // 如果已存在会话ID且是从主进程生成的，则根据条件生成新的会话ID
            if (TextUtils.isEmpty(persistedId)) {
                this.generateSessionId(true);
            } else if (SharedPreferenceManager.getInstance().getBoolean("session_id_by_main_process", true)) {
                if (!forceNew && !this.isAppExitTimeout()) {
                    // The stored id fills the field only when it is empty; a non-empty in-memory
                    // id is kept.
                    if (TextUtils.isEmpty(this.sessionId)) {
                        this.sessionId = persistedId;
                    }
                } else {
                    // For example, main process, stored main-process id, app exited longer ago
                    // than the timeout: a new id is generated and persisted.
                    this.generateSessionId(true);
                }
            }
        } else if (TextUtils.isEmpty(persistedId)) {
            this.generateSessionId(false);
        } else {
            this.sessionId = persistedId;
        }

        // May still be null in the main process when the stored id came from another process and
        // no id was held.
        return this.sessionId;
    }

    public boolean isInitializing() {
        return this.initializing != null && this.initializing.get();
    }

    /**
     * 获取当前账号ID。
     * <p>
     * 此方法首先检查类变量accountId是否已经被设置，如果已设置，则直接返回该值。
     * 如果未设置，它将尝试从共享偏好设置中获取accountId，这样在应用重启后
     * 仍然能够访问到之前设置的accountId。
     *
     * @return 当前账号的ID字符串。如果未设置，则返回空字符串。
     */
    public String getAccountId() {
        // 检查内存中是否已经存储了accountId
        if (!TextUtils.isEmpty(this.accountId)) {
            return this.accountId;
        } else {
            // 尝试从共享偏好设置中获取accountId，如果未设置，则默认为一个空字符串
            this.accountId = SharedPreferenceManager.getInstance().getString("account_id", "");
            // An empty stored value is cached as "", so every call reads preferences again until
            // an id is set.
            return this.accountId;
        }
    }

    public boolean isKidsAppEnabled() {
        return this.initConfig.isKidsAppEnabled();
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * 返回当前进程是否为主进程。
     *
     * @return 如果当前进程是主进程，则返回true；否则返回false。
     */
    public boolean isMainProcess() {
        return this.isMainProcess;
    }

    public AttributionManager getAttributionManager() {
        // Created once under the class lock.
        if (this.attributionManager == null) {
            synchronized (SdkCore.class) {
                if (this.attributionManager == null) {
                    this.attributionManager = new AttributionManager();
                }
            }
        }
        return this.attributionManager;
    }

    /**
     * 检查本地存储是否已准备就绪。
     *
     * @return 如果存储可用，则返回true；否则返回false。
     */
    public boolean isStorageReady() {
        // 获取共享首选项管理器实例，并返回其存储是否可用的状态。
        return SharedPreferenceManager.getInstance().isReady();
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * 构建预初始化键。
     * 此方法生成一个基于应用ID的预初始化键，用于标识应用的初始化状态。
     *
     * @param context 应用上下文，用于获取应用ID。
     * @return 构建好的预初始化键字符串。
     */
    public final String buildPreInitKey(Context context) {
        String appId = AppIdUtils.getAppIdKey(context);
        // The flag key joins "is_pre_init" and the app id key with a hyphen, so an id key "k"
        // gives "is_pre_init-k"; preInit and init both build it from the context.
        return "is_pre_init" + "-" + appId;
    }

    public JSONObject getDeviceJson() {
        // Filled by init; null before it runs.
        return this.deviceJson;
    }

    public final void logInitInfo(InitConfig initConfig, String uuid) {
        // Logging only; the try keeps a failing getter here from reaching doInit's handler, which
        // would report 105.
        try {
            SdkLogger.debug("Init", "packageName = " + this.packageName + " isMainProcess = " +
                    this.isMainProcess + " processName = " + this.processName + " isSDKFirstStart = "
                    + this.isFirstSdkStart + " sdkVersion = " + "1.3.1.1" + " packageType = vg");
            SdkLogger.debug("Init", "isEnableImei = " + initConfig.isEnableImei());
            SdkLogger.debug("Init", "isEnableAndroidID = " + initConfig.isEnableAndroidID());
            SdkLogger.debug("Init", "isEnableOAID = " + initConfig.isEnableOAID());
            SdkLogger.debug("Init", "isDebugModel = " + initConfig.isDebugModel());
            SdkLogger.debug("Init", "isDeferredDelayDeeplink = " + initConfig.isDeferredDelayDeeplink());
            SdkLogger.debug("Init", "isSupportMultiProcess = " + initConfig.isSupportMultiProcess());
            SdkLogger.debug("Init", "isDebug = " + initConfig.isDebug());
            SdkLogger.debug("Init", "isRemoteConfigEnable = " + this.getRemoteConfig().getRemoteConfig().isEnabled() + " isSupportRemoteConfig = " + this.getRemoteConfigHelper().isSupported());
            SdkLogger.debug("Init", "sessionID = " + this.sessionId);
            SdkLogger.debug("Init", "uuid = " + uuid);
            SdkLogger.debug("Init", "isEnableAutoTrack = " + AutoTrackConfig.getInstance().isEnabled());
            SdkLogger.debug("Init", "isAutoTrackAppClick = " + AutoTrackConfig.getInstance().isAppClickEnabled());
            SdkLogger.debug("Init", "isFirstDay = " + FirstDayManager.getInstance().isFirstDay());
            SdkLogger.debug("Init", "distinctID = " + getDistinctIdManager().getDistinctId());
            SdkLogger.debug("Init", "isSupportIDLib = " + OaidManager.getInstance().isLibraryAvailable());
            SdkLogger.debug("Init", "isAppExitTimeout = " + isAppExitTimeout());
            SdkLogger.debug("Init", "isSupportVelvoTor = " + AppSetIdManager.getInstance().isSupported());
            // For isCnBuild builds the GDPR, COPPA and kids-app settings have no effect on
            // canReportIds, so setting them only logs a warning.
            if (SolarEngineUtils.isCnBuild()) {
                if (this.isGdprArea()) {
                    SdkLogger.warn("Init", "Warning isGDPRArea = " + this.isGdprArea() + ", CN invalid configuration");
                }

                if (this.isCoppaEnabled()) {
                    SdkLogger.warn("Init", "Warning isCoppaEnabled = " + this.isCoppaEnabled() + ", CN invalid configuration");
                }

                if (this.isKidsAppEnabled()) {
                    SdkLogger.warn("Init", "Warning isKidsAppEnabled = " + this.isKidsAppEnabled() + ", CN invalid configuration");
                }

            } else {
                SdkLogger.debug("Init", "isGDPRArea = " + this.isGdprArea());
                SdkLogger.debug("Init", "isCoppaEnabled = " + this.isCoppaEnabled());
                SdkLogger.debug("Init", "isKidsAppEnabled = " + this.isKidsAppEnabled());
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("Init", "logMessageByInit error", e);
        }

    }



    public InitConfig getInitConfig() {
        // Null until init passes its checks.
        return this.initConfig;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
        // A null id is persisted as "", and only a non-empty id is sent to the JS bridge.
        SharedPreferenceManager.getInstance().putString("account_id", accountId == null ? "" : accountId);
        if (!TextUtils.isEmpty(accountId)) {
            JsInvoker.sendKeyValue("_account_id", accountId);
        }
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public void clearAccountId() {
        this.accountId = "";
        SharedPreferenceManager.getInstance().putString("account_id", "");
        // Unlike setAccountId with an empty value, clearing still sends an empty "_account_id" to
        // the bridge.
        JsInvoker.sendKeyValue("_account_id", "");
    }

    public ConfigProvider getDefaultCallback() {
        // Always returns null.
        return null;
    }

    /**
     * 暂停所有定时器。
     * 此方法会停止事件跟踪器、日志跟踪器和定时器管理器中的定时任务。
     */
    public void pauseAllTimers() {
        // 打印日志，记录定时器暂停操作
        SdkLogger.debug("SolarEngine", "pauseAllTimers invoked");
        // 停止事件跟踪器中的定时任务
        if (this.eventTracker != null) {
            // Like resumeAllTimers, only components that already exist are touched, so pausing
            // never creates a tracker.
            this.eventTracker.getComponents().getTimer().pause();
        }
        // 停止日志跟踪器中的定时任务
        if (this.logTracker != null) {
            this.logTracker.getComponents().getTimer().pause();
        }
        // 停止定时器管理器中的所有定时任务
        if (this.attributionManager != null) {
            // Attribution requests are stopped; resumeAllTimers restarts them with resumeRequest.
            this.attributionManager.stop();
        }
    }

    public DelayDeepLinkCallback getDelayDeepLinkCallback() {
        return this.delayDeepLinkCallback;
    }

    /**
     * 预初始化SDK。
     * 此方法用于在SDK的正式初始化之前进行必要的预设置。
     *
     * @param context 应用的上下文，用于获取应用的资源和环境信息。
     * @param appId 应用的唯一标识符，用于配置SDK。
     */
    public void preInit(Context context, String appId) {
        // 检查传入的上下文和应用ID是否有效
        if (context == null || TextUtils.isEmpty(appId)) {
            // 如果无效，记录警告信息并直接返回
            SdkLogger.warn("SolarEngine", "solar engine sdk preInit failed!");
        } else {
                // Storage is opened and marked ready before queued init tasks run and before the
                // flag is written.
                SharedPreferenceManager.getInstance().init(context, appId);
                SharedPreferenceManager.getInstance().markReady();
                // 运行待执行的初始化任务
                this.runPendingInitTasks();
                // 在SharedPreferences中标记当前应用已经预初始化
                SharedPreferenceManager.getInstance().putBoolean(this.buildPreInitKey(context), true);

                // 记录预初始化成功的日志信息
                SdkLogger.debug("SolarEngine", "solar engine sdk preInit success!");
        }
    }

    public DependencyManager getDependencyManager() {
        if (this.dependencyManager == null) {
            synchronized (SdkCore.class) {
                if (this.dependencyManager == null) {
                    // Created once under the class lock.
                    this.dependencyManager = new DependencyManager();
                }
            }
        }
        return this.dependencyManager;
    }

    public void recheckIds() {
        SdkLogger.debug("SolarEngine", "reCheckID invoked");
        // Reads initConfig for non-CN builds, so this needs init to have run.
        if (!this.canReportIds()) {
            SdkLogger.debug("SolarEngine", "reCheckID isCanReportIDs is false, not request IDs");
        } else {
            this.getDeviceInfoManager().readAndroidId(this.getAppContext());
            // Ids are refreshed through the identity result of the channel manager, created on
            // demand.
            this.getIdManager().refreshIds(this.getAppContext());
            OaidManager.getInstance().init(this.getAppContext());
            AmazonIdManager.getInstance().init(this.getAppContext());
            AppSetIdManager.getInstance().init(this.getAppContext());
        }
    }

    public ChannelManager getChannelManager() {
        if (this.channelManager == null) {
            synchronized (SdkCore.class) {
                if (this.channelManager == null) {
                    // Created once under the class lock.
                    this.channelManager = new ChannelManager();
                }
            }
        }
        return this.channelManager;
    }

    public DeviceInfoManager getDeviceInfoManager() {
        if (this.deviceInfoManager == null) {
            // Lazy creation without a lock, though the field is volatile.
            this.deviceInfoManager = new DeviceInfoManager();
        }
        return this.deviceInfoManager;
    }

    public void refreshSessionId() {
        // Forces a new id in the main process when the stored id came from the main process; other
        // processes still adopt the stored id.
        this.sessionId = this.resolveSessionId(true);
    }
}
