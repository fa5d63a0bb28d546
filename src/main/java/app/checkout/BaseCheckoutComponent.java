/*
 * Base for checkout components. The constructor stores the component name in
 * StringMatcher.sdkVersion and reports a pre-init event. initializeInstance then sets up logging
 * and remote config, and starts the container SDK while the static initialized flag is false.
 * setupComponent wires a BridgeBus for this instance to the global EventCenter, and subclasses
 * send messages through it with renderComponent. The static storageId and initialized fields are
 * shared by every instance, so building or destroying one component affects the next one.
 * destroyComponent undoes the registrations, clears shared buses and plugin data, and resets
 * initialized so that a later construction starts the container again.
 */
package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.config.ConfigParams;
import app.config.FeatureSwitches;
import app.config.RemoteConfig;
import app.container.Container;
import app.container.ContainerConfig;
import app.container.EventCenter;
import app.container.InitCallback;
import app.events.LifecycleEvent;
import app.events.MessageEvent;
import app.filters.ResponseInterceptor;
import app.json.handler.JsonHandler;
import app.indicators.LoadingView;
import app.indicators.ProgressView;
import app.interceptors.RequestInterceptor;
import app.jsapi.JsApiPlugin;
import app.loading.LoadingManager;
import app.loading.LoadingTracker;
import logging.AppLogger;
import app.logging.LogContext;
import app.options.RequestContext;
import app.payment.WalletRequest;
import app.plugins.ActionPlugin;
import app.plugins.BridgePlugin;
import app.plugins.DataPlugin;
import app.plugins.MessageListener;
import app.resources.ResourceManager;
import app.support.ErrorTracker;
import app.support.StringMatcher;

import bus.BusManager;

import com.alipay.ams.component.bridge.BridgeBus;
import com.alipay.ams.component.bridge.CheckoutEventJSPlugin;
import com.alipay.ams.component.tracking.EventTracker;
import com.alipay.plus.webview.kit.log.AlipayLog;

import http.AppContextHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseCheckoutComponent {
    /**
     * A random UUID made on each construction; it is also put in the log context so log lines can
     * be tied to this instance.
     */
    public String instanceId;
    /**
     * Static, so each new component overwrites the value that getStorageId returns for all
     * instances.
     */
    public static String storageId;
    /**
     * Set to true only by the container's success callback and to false by destroyComponent;
     * initializeInstance skips initializeSdk while it is true.
     */
    public static boolean initialized;
    public RequestContext config;
    public BridgeBus bridgeBus;
    public CheckoutEventJSPlugin componentBridge;
    public MessageListener messageListener;

    public BaseCheckoutComponent(Activity activity, RequestContext config) {
        // Set before anything else because RequestParams and ComponentUrlParams read
        // StringMatcher.sdkVersion when they build query parameters and version cache keys.
        StringMatcher.sdkVersion = getComponentName();
        this.config = config;
        // Tracking failures are swallowed, so a reporting problem never stops construction.
        try {
            EventTracker.event("sdk_event_pre_init")
                .addParam("product", config.getProduct())
                .addParam("disableAccelerate", config.getOption("disableAccelerate")).report();
        } catch (Exception e) {}

        // Only the application context is passed on, so the singletons set up below get no
        // reference to the activity. This call must come before setupComponent, whose BridgeBus is
        // built from instanceId.
        initializeInstance(activity.getApplicationContext(), config);
        setupComponent();
    }

    /**
     * Returns the value it stored, so callers can assign and test in one expression.
     */
    public static boolean setInitialized(boolean value) {
        initialized = value;
        return value;
    }

    public static String getStorageId() {
        return storageId;
    }

    /**
     * Creates the bus and its JS plugin for this instance, registers both listeners with
     * EventCenter and subscribes to the container's destroy event; destroyComponent unregisters
     * the same objects.
     */
    public final void setupComponent() {
        bridgeBus = new BridgeBus(instanceId);
        componentBridge = new CheckoutEventJSPlugin(bridgeBus);
        messageListener = new MessageListener();

        EventCenter.getInstance().register(componentBridge);
        EventCenter.getInstance().register(messageListener);

        bridgeBus.registerEvent(new LifecycleEvent());
        bridgeBus.registerEvent(new MessageEvent());

        Container.subscribe("EVENT_ON_ONDESTORY", new JsonHandler() {
            @Override
            public boolean handle(String eventName, JSONObject json) {
                // Only the destroy event for this component's webview, matched by the hash code of
                // getWebView() as a string, tears it down. Events for other instances are ignored but
                // still reported as handled.
                String instanceId = json.optString("webViewInstanceId", "");
                BridgeBus bus = bridgeBus;
                if (bus != null && bus.getWebView() != null
                        && TextUtils.equals(instanceId, String.valueOf(bridgeBus.getWebView().hashCode()))) {
                    destroyComponent("EVENT_ON_ONDESTORY");
                }
                return true;
            }
        });
    }

    /**
     * Builds the container's four plugins and two interceptors, then starts Container.init.
     * Success arrives later through onInitialized, so initialized stays false until then. Verbose
     * logging in the config maps to the VERBOSE level, otherwise INFO.
     */
    public final void initializeSdk(Context context, RequestContext config) {
        AlipayLog.c("AMSCheckout_", "initialize start");
        List modules = new ArrayList<>();
        modules.add(new JsApiPlugin());
        modules.add(new BridgePlugin());
        modules.add(new ActionPlugin());
        modules.add(new DataPlugin());

        boolean logVerbose = config.isLogVerbose();

        List interceptors = new ArrayList<>();
        interceptors.add(new RequestInterceptor());
        interceptors.add(new ResponseInterceptor());

        Container.init(
            context,
            new ContainerConfig()
                .setDebuggable(false)
                .setLogLevel(logVerbose
                    ? AlipayLog.c_2.VERBOSE
                    : AlipayLog.c_2.INFO)
                .setPlugins(modules)
                .setInterceptors(interceptors),
            new InitCallback() {
                @Override
                public void onInitialized() {
                    AlipayLog.c("AMSCheckout_", "initialize#onInitializedSuccess");
                    // Only this path sets the static flag, so a failed start leaves it false and
                    // the next component calls initializeSdk again.
                    setInitialized(true);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    AppLogger.error("AMSCheckout_",
                        String.format("initialize#onError:errorCode=%s,errorMessage=%s",
                            errorCode, errorMessage));
                    // Both failure callbacks report SDK_INTERNAL_ERROR with the code and message
                    // joined by a comma, e.g. "E1, timeout".
                    ErrorTracker.report(
                        config,
                        "SDK_INTERNAL_ERROR",
                        errorCode + ", " + errorMessage,
                        null
                    );
                }

                @Override
                public void onInitializeFailed(String errorCode, String errorMessage) {
                    AppLogger.error("AMSCheckout_",
                        String.format("initialize#onInitializeFailed:errorCode=%s,errorMessage=%s",
                            errorCode, errorMessage));
                    ErrorTracker.report(
                        config,
                        "SDK_INTERNAL_ERROR",
                        errorCode + ", " + errorMessage,
                        null
                    );
                }
            });
    }

    /**
     * Order matters here: the log context is initialized before fields are put into it and started
     * after. Remote config listeners are added right after its init, so updates reach
     * ResourceManager and the log switch.
     */
    public final void initializeInstance(Context context, RequestContext config) {
        AppContextHolder.getInstance(context);
        instanceId = UUID.randomUUID().toString();
        // Recomputed for every component and written to the shared static field.
        storageId = FeatureSwitches.getStorageId(context, config);
        LogContext.getInstance().init(
            context,
            config.isAnalyticsEnabled(),
            FeatureSwitches.getLogEnvironment(config),
            FeatureSwitches.getLogIdentity(config)
        );
        LogContext.getInstance().put("storageId", storageId);
        LogContext.getInstance().put("instanceId", instanceId);
        // Wall-clock milliseconds at the moment this instance began logging.
        LogContext.getInstance().put("firstLogTime", Long.toString(new Date().getTime()));
        LogContext.getInstance().put("product", config.getProduct());
        LogContext.getInstance().put("locale", config.getLocale().toString());
        LogContext.getInstance().setInstanceId(instanceId);
        LogContext.getInstance().start();
        RemoteConfig.getInstance().init(
            context,
            FeatureSwitches.isDebugMode(config),
            ConfigParams.getConfigParams(config)
        );
        // Runs on each remote-config update and re-initializes ResourceManager with this
        // component's environment, locale and resource parameters. config and this.config are the
        // same object here, because the constructor assigns the field before it calls this method.
        RemoteConfig.getInstance().addListener(new RemoteConfig.Listener() {
            @Override
            public void onUpdate() {
                ResourceManager.getInstance().init(
                    context,
                    FeatureSwitches.getEnvironment(BaseCheckoutComponent.this.config),
                    BaseCheckoutComponent.this.config.getLocale().toString(),
                    FeatureSwitches.isDebugMode(config),
                    ConfigParams.getResourceParams(config)
                );
            }
        });
        RemoteConfig.getInstance().addCallback(() -> {
            try {
                // If common or log is missing, optJSONObject returns null and the chained call
                // throws, so the catch leaves the log switch as it was. A missing key under an
                // existing log object gives false and enables logging.
                boolean disableAll = RemoteConfig.getInstance().getConfig().optJSONObject("common").optJSONObject("log").optBoolean("disable_log_to_all");
                LogContext.getInstance().setDisabled(disableAll);
            } catch (Exception e) {}
        });
        // Because the flag is set only in the asynchronous success callback, a component built
        // before onInitialized fires also calls initializeSdk.
        if (!initialized) {
            initializeSdk(context, config);
        }
    }

    /**
     * Reports the reason, then tears down. The null check on componentBridge keeps the unregister
     * and destroy steps from running twice, while the buses, plugin data and container are cleared
     * on every call. Logs are flushed with the destroyInstance tag before the log context is
     * released.
     */
    public void destroyComponent(String reason) {
        EventTracker
            .event("sdk_event_destroyComponent")
            .addParam("reason", reason).addParam("action", "destroyInstance").report();
        if (componentBridge != null) {
            EventCenter.getInstance().unregister(componentBridge);
            EventCenter.getInstance().unregister(messageListener);
            componentBridge.destroy();
            componentBridge = null;
        }
        BusManager.clearAll();
        DataPlugin.clearData();
        Container.destroy();
        // Lets the next component that is built run initializeSdk again.
        setInitialized(false);

        LogContext.getInstance().flush("destroyInstance");
        LogContext.getInstance().release();
    }

    public RequestContext getConfig() {
        return config;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Loading indicators are enabled in debug mode or when the request options ask for them; null
     * options count as no. clear runs before the two indicators are added, so repeated calls don't
     * stack duplicates. The tracker is started with this.config, not the parameter.
     */
    public void initModules(RequestContext config, WalletRequest request) {
        boolean shouldShowLoading = request.getOptions() != null ? request.getOptions().isShowLoading() : false;
        LoadingManager.getInstance().setEnabled(FeatureSwitches.isDebugMode(config) || shouldShowLoading);
        LoadingManager.getInstance().clear();
        LoadingManager.getInstance().addIndicator(new ProgressView());
        LoadingManager.getInstance().addIndicator(new LoadingView());
        LoadingTracker.getInstance().start(this.config, request.getTrackInfo());
    }

    /**
     * Returns false without sending when bridgeBus is null; otherwise the bus's own result is
     * logged and returned.
     */
    public boolean renderComponent(String eventName, String eventData) {
        boolean result = bridgeBus != null && bridgeBus.sendInfoMessage(eventName, eventData);
        AlipayLog.a("AMSCheckout_", "renderComponent:  send " + result);
        return result;
    }

    /**
     * This is read in the base constructor before the subclass constructor body runs, so an
     * implementation can't rely on subclass fields.
     */
    public abstract String getComponentName();
}
