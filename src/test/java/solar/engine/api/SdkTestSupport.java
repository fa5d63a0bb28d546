package solar.engine.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.config.CustomDomainConfig;
import app.network.Ipv6Manager;
import app.network.ExecutorProvider;
import app.network.RequestSender;
import app.setting.SettingManager;
import app.tracking.AdDurationManager;
import app.tracking.DeferredDeeplinkManager;
import app.tracking.DomainNameManager;
import app.tracking.FirstDayManager;
import app.tracking.SdkCore;
import app.util.AmazonIdManager;
import app.util.FileLogger;
import app.util.SdkLogger;
import autotrack.AutoTrackConfig;
import com.reyun.plugin.oaid.GetOaidManager;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import oaid.OaidManager;
import oaid.OaidPluginBridge;
import partner.PartnerManager;
import referrer.InstallReferrerManager;
import report.TrackManager;
import sdkbackend.SdkBackend;
import velvotor.AppSetIdManager;
import viewhook.ViewHookHelper;

/**
 * Common setup of the tracking SDK's tests and of TrackingExample, under Robolectric (as a JUnit
 * rule, or through start() and stop()):
 * <ul>
 * <li>{@link #start()}: fresh SDK singletons and storage ({@link #reset()}), id lookups and
 * routing ({@link #resetIdsAndRouting()}), this process listed
 * as the app's main process, the backend stand-in started; {@link #restart()}: the app started
 * again on the same storage;</li>
 * <li>{@link #preInit()}: {@code initWithKey(app, APP_KEY)};</li>
 * <li>{@link #customDomain()}: an InitConfig builder whose CustomDomainConfig points the receiver,
 * rule and TCP domains at the stand-in; {@link #init(InitConfig)} runs
 * {@code initWithCallback} and returns the codes answered (waits, bounded, for the first);
 * {@link #initWithCustomDomain()} does pre-init and init with it; {@link #settle()} then waits
 * until tracked events are ready at once; {@link #initWithStoredSettings} inits with no custom
 * domain and the stand-in in the stored settings;</li>
 * <li>{@link #events(String)}: the uploaded events (batches the stand-in received) whose
 * {@code _event_name} or {@code _userset_type} is the name; {@link #awaitEvent(String)} lets
 * the main looper and the clock run until one is there;</li>
 * <li>{@link #waitFor(BooleanSupplier)}: bounded real-time poll, idling the main looper in
 * between; {@link #advance(long)}: moves Robolectric's clock (timers of the report engine,
 * TimerManager, ElapsedTimer) and gives the SDK's threads time to act;</li>
 * <li>{@link #stop()}: releases the trackers and stops the stand-in.</li>
 * </ul>
 */
public final class SdkTestSupport extends ExternalResource {
    public static final String APP_KEY = "k-test";

    public final SdkBackend backend = new SdkBackend();
    public final Application app = RuntimeEnvironment.getApplication();

    public static SdkTestSupport start() throws Exception {
        SdkTestSupport support = new SdkTestSupport();
        support.before();
        return support;
    }

    @Override
    protected void before() throws Exception {
        reset();
        resetIdsAndRouting();
        seedMainProcess();
        backend.start();
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fresh SDK state: releases the report engines and forgets the singletons and the storage a
     * previous test in this JVM left behind.
     */
    public static void reset() throws Exception {
        restart();
        set(SharedPreferenceManager.class, SharedPreferenceManager.getInstance(), "preferences", null);
        set(SharedPreferenceManager.class, SharedPreferenceManager.getInstance(), "ready", false);
    }

    /**
     * The app started again: the report engines released and the SDK singletons forgotten, the
     * storage (preferences and event tables) kept. Pre-init and init may follow.
     */
    public static void restart() throws Exception {
        // late answers and timers of the old run would reach the new SdkCore; a batch's answer
        // hands its table update to the engine, which release then drains
        ExecutorProvider provider = ExecutorProvider.getInstance();
        for (RequestSender sender : List.of(provider.sender, ExecutorProvider.eventRequestSender(),
                ExecutorProvider.logRequestSender(), ExecutorProvider.configRequestSender())) {
            waitFor(sender.pending::isEmpty);
        }
        for (TrackManager manager : new ArrayList<>(TrackManager.instances.values())) {
            manager.release();
        }
        TrackManager.instances.clear();
        SdkCore old = SdkCore.sInstance;
        if (old != null && old.timerManager != null && old.timerManager.handler != null) {
            old.timerManager.handler.getLooper().quit();
        }
        SdkCore.sInstance = null;
        DomainNameManager.isCustomDomainName = false;
        for (Class<?> type : new Class<?>[]{DomainNameManager.class, SettingManager.class, FileLogger.class,
                InstallReferrerManager.class, FirstDayManager.class, DeferredDeeplinkManager.class,
                AdDurationManager.class, AmazonIdManager.class, AppSetIdManager.class, PartnerManager.class}) {
            set(type, null, "instance", null);
        }
        SdkLogger.loggerReady = false;
        SdkLogger.fileLoggingEnabled = false;
        SdkLogger.debugSwitch = null;
        SdkLogger.clearTempLogs();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Lists this pid under the package name unless Robolectric already does. */
    public void seedMainProcess() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid() && app.getPackageName().equals(info.processName)) {
                return;
            }
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = app.getPackageName();
        shadowOf(manager).setProcesses(List.of(info));
    }

    public void preInit() {
        SolarEngineApi.getInstance().initWithKey(app, APP_KEY);
    }

    public InitConfig.SdkConfigBuilder customDomain() {
        return new InitConfig.SdkConfigBuilder().setCustomDomainConfig(new CustomDomainConfig(true,
                backend.baseUrl(), backend.baseUrl(), backend.tcpHost(), backend.tcpHost(), backend.tcpHost()));
    }

    /** initWithCallback; the codes answered once the first has come (or after the wait). */
    public List<Integer> init(InitConfig config) throws InterruptedException {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        SolarEngineApi.getInstance().initWithCallback(app, APP_KEY, config, codes::add);
        waitFor(() -> !codes.isEmpty());
        return codes;
    }

    public void initWithCustomDomain() throws InterruptedException {
        preInit();
        assertTrue(init(customDomain().build()).contains(0));
    }

    /**
     * After init: the install event uploaded and the install_report dependency, which the other
     * events wait for, released (500 ms later on the clock). Events tracked afterwards are ready
     * at once; one that gets ready while it is being stored may be uploaded twice (the engine's
     * update can reopen a row a batch already took).
     */
    public void settle() throws InterruptedException {
        awaitEvent("_appInstall");
        for (int i = 0; i < 40 && !SdkCore.getInstance().getDependencyManager().getDependency("install_report").isReady(); i++) {
            advance(100);
        }
    }

    /**
     * Init with no custom domain: after pre-init, SP setting_data holds what an
     * earlier fetch stored, the extra settings and the stand-in as rule, receiver and SDK log
     * domain; then init with the config.
     */
    public List<Integer> initWithStoredSettings(JSONObject extra, InitConfig config) throws Exception {
        preInit();
        JSONObject settings = new JSONObject(extra.toString());
        for (String domain : new String[]{"ruleDomain", "receiverDomain", "receiverSDKLogDomain"}) {
            settings.put(domain, backend.baseUrl());
        }
        SharedPreferenceManager.getInstance().putString("setting_data", settings.toString());
        return init(config);
    }

    /** Uploaded events named so, in the order received. */
    public List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONArray batch : backend.batches) {
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.optJSONObject(i);
                if (event != null && (name.equals(event.optString("_event_name"))
                        || name.equals(event.optString("_userset_type")))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    /** Runs the main looper and the clock (250 ms steps) until an event named so is uploaded. */
    public JSONObject awaitEvent(String name) throws InterruptedException {
        for (int i = 0; i < 400 && events(name).isEmpty(); i++) {
            advance(250);
        }
        List<JSONObject> found = events(name);
        assertTrue("not uploaded: " + name, !found.isEmpty());
        return found.get(0);
    }

    /** Polls up to 10 s of real time, idling the main looper in between. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Advances the clock by ms (running due main-looper work), then lets background threads act. */
    public static void advance(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(25);
    }

    /**
     * Fresh state of the id lookups, partner routing and auto-track, which {@link #reset()} keeps:
     * OAID (and the plug-in stand-in's OAID), IPv6, partner adapters, auto-track flags and hooks.
     */
    public static void resetIdsAndRouting() throws Exception {
        set(OaidManager.class, null, "instance", null);
        set(OaidPluginBridge.class, null, "instance", null);
        set(OaidPluginBridge.class, null, "fetchStarted", false);
        GetOaidManager.getInstance().setOaid(null);
        GetOaidManager.getInstance().requests.set(0);
        Ipv6Manager.instance = null;
        PartnerManager.adapters.clear();
        AutoTrackConfig config = AutoTrackConfig.getInstance();
        config.setAutoTrackEnabled(false);
        config.setViewScreenEnabled(false);
        config.setViewClickEnabled(false);
        config.ignoredActivities.clear();
        config.getReferrerBuilder().setPageTitle("");
        config.getReferrerBuilder().setPageTitle("");
        ViewHookHelper.hooked.clear();
    }

    /** Moves the clock in 250 ms steps (at most 2 minutes of it) until the condition holds. */
    public static boolean advanceUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 480 && !condition.getAsBoolean(); i++) {
            advance(250);
        }
        return condition.getAsBoolean();
    }

    public void stop() throws Exception {
        backend.stop();
        reset();
    }
}
