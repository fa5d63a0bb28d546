/*
 * Robolectric tests for BaseCheckoutComponent, driven through a minimal Demo subclass.
 * Constructing a component fills the log metadata and records a pre-init event, configures the
 * shared Container, and registers a bridge bus under its instance id. Container init finishes only
 * when the main looper runs, and it is not configured again after it succeeds. A page message then
 * lets the component render into that page's WebView, and a matching container destroy event tears
 * the component down and flushes its logs. setUp resets the static state that outlives a test, and
 * the tests read EventTracker records back from ShadowLog.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import app.container.Container;
import app.container.ContainerConfig;
import app.container.EventCenter;
import app.events.LifecycleEvent;
import app.events.MessageEvent;
import app.indicators.LoadingView;
import app.indicators.ProgressView;
import app.json.bridge.RegistryAdapter;
import app.json.handler.HandlerRegistry;
import app.loading.LoadingManager;
import app.loading.LoadingTracker;
import app.logging.LogContext;
import app.options.RequestContext;
import app.payment.WalletRequest;
import app.provider.core.ProviderRegistry;
import app.provider.spi.RegistryProvider;
import app.resources.ResourceManager;

import com.alipay.ams.component.bridge.BridgeBus;
import com.alipay.ams.component.bridge.CheckoutEventJSPlugin;
import com.alipay.ams.component.tracking.EventTracker;
import com.alipay.ams.component.wallet.AlipayCNWalletLauncher;
import com.alipay.plus.webview.base.jsapi.JSPluginContext;
import com.alipay.plus.webview.kit.log.AlipayLog;

import http.AppContextHolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutComponentTest {
    private Activity activity;
    private RequestContext rc;

    /**
     * Supplies only the component name, so the tests exercise the base class's behaviour.
     */
    static class Demo extends BaseCheckoutComponent {
        Demo(Activity activity, RequestContext config) {
            super(activity, config);
        }

        public String getComponentName() {
            return "checkout-demo";
        }
    }

    /** The last EventTracker record of the event, or null. */
    static JSONObject record(String event) throws Exception {
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            JSONObject json = new JSONObject(item.msg);
            if (json.getString("event").equals(event)) {
                found = json;
            }
        }
        return found;
    }

    /**
     * Runs the tasks posted to the main looper. Container init callbacks only take effect here, as
     * 552-554 show.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // Clears the static flags, context, Container configs and logging switch that earlier
        // tests may have set. Without this, a container already initialised by an earlier test
        // would stop new components from adding a config, and the config counts would be off.
        BaseCheckoutComponent.initialized = false;
        AppContextHolder.SingletonHolder.INSTANCE.context = null;
        Container.configs.clear();
        Container.destroy();
        LogContext.getInstance().setDisabled(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rc = new RequestContext("EASY_PAY", Locale.US);
    }

    @Test
    public void createComponentInitsContainerOnce() throws Exception {
        Demo component = new Demo(activity, rc);

        // Throws unless the instance id is a well-formed UUID.
        UUID.fromString(component.getInstanceId());
        // The storage id is non-empty and shared by components (558), while each component gets
        // its own instance id.
        String storageId = BaseCheckoutComponent.getStorageId();
        assertFalse(storageId.isEmpty());
        Map<String, String> meta = LogContext.getInstance().getMetaData();
        assertEquals(storageId, meta.get("storageId"));
        assertEquals(component.getInstanceId(), meta.get("instanceId"));
        assertNotNull(meta.get("firstLogTime"));
        assertEquals("EASY_PAY", meta.get("product"));
        // The locale metadata is built from Locale.US as "en_US".
        assertEquals("en_US", meta.get("locale"));
        assertEquals("EASY_PAY", record("sdk_event_pre_init").getJSONObject("params").getString("product"));

        // The first component adds exactly one config with four plugins and two interceptors. It
        // is not debuggable and logs at INFO because logVerbose is unset (compare 592).
        assertEquals(1, Container.configs.size());
        ContainerConfig config = Container.configs.get(0);
        assertEquals(4, config.getPlugins().size());
        assertEquals(2, config.getInterceptors().size());
        assertFalse(config.isDebuggable());
        assertEquals(AlipayLog.c_2.INFO, config.getLogLevel());
        // Init is posted rather than run inline, so the flag stays false until the looper runs.
        assertFalse(BaseCheckoutComponent.initialized);
        idle();
        assertTrue(BaseCheckoutComponent.initialized);

        // A second component after a successful init adds no config and keeps the storage id, but
        // gets a new instance id.
        Demo second = new Demo(activity, rc);
        assertEquals(1, Container.configs.size());
        assertEquals(storageId, BaseCheckoutComponent.getStorageId());
        assertFalse(second.getInstanceId().equals(component.getInstanceId()));

        // The bus registered under the instance id is the component's own, with lifecycle and
        // message handlers registered first.
        BridgeBus bus = CheckoutEventJSPlugin.getBridgeBus(component.getInstanceId());
        assertSame(component.bridgeBus, bus);
        assertTrue(bus.getEventList("lifecycle").get(0) instanceof LifecycleEvent);
        assertTrue(bus.getEventList("message").get(0) instanceof MessageEvent);
        assertTrue(ProviderRegistry.get(RegistryProvider.class) instanceof RegistryAdapter);
    }

    @Test
    public void walletSupportIsCheckedWithTheComponentsAppContext() throws Exception {
        // The launcher is built without a context. Once the Demo exists, the package installed
        // through the activity's package manager becomes visible to its check.
        new Demo(activity, rc);
        WalletRequest request = new WalletRequest(new JSONObject("{\"appIdentifier\":\"com.example.wallet\"}"));
        assertFalse(new AlipayCNWalletLauncher().isDeviceSupported(request));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.wallet";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(new AlipayCNWalletLauncher().isDeviceSupported(request));
    }

    @Test
    public void failedContainerInitIsRecordedAndRetried() throws Exception {
        // logVerbose makes the Container log at VERBOSE (592).
        rc.setOption("logVerbose", "true");
        // Each failure kind leaves initialized false and records SDK_INTERNAL_ERROR. Because the
        // first init failed, the second Demo configures the Container again, so there are 2
        // configs after the loop.
        for (String failure : new String[] {"onError", "onInitializeFailed"}) {
            ShadowLog.clear();
            Container.nextFailure = failure;
            new Demo(activity, rc);
            idle();
            assertFalse(BaseCheckoutComponent.initialized);
            assertEquals("EASY_PAY", record("SDK_INTERNAL_ERROR").getJSONObject("params").getString("product"));
        }
        assertEquals(2, Container.configs.size());
        assertEquals(AlipayLog.c_2.VERBOSE, Container.configs.get(1).getLogLevel());
    }

    @Test
    public void pageMessageThenRenderThenDestroyOnContainerEvent() throws Exception {
        Demo component = new Demo(activity, rc);
        idle();
        WebView webView = new WebView(activity);
        // No page has yet announced itself for this instance, so there is no WebView to render
        // into and the call returns false.
        assertFalse(component.renderComponent("renderComponent", "{\"k\":1}"));

        JSPluginContext page = new JSPluginContext(webView);
        // The instanceId in the page message routes it to this component's bus. The page is
        // answered with SUCCESS.
        String message = "{\"name\":\"APP_TO_SDK\",\"mode\":\"Component\",\"instanceId\":\"" + component.getInstanceId()
                + "\",\"level\":\"info\",\"context\":{\"available\":true,\"event\":\"message\",\"data\":{}}}";
        assertTrue(EventCenter.getInstance().dispatch("checkoutToSdkMessage", page, message));
        assertEquals(List.of(JSPluginContext.SUCCESS), page.getResponses());

        // The render is evaluated in the page's WebView only after the looper runs. It calls
        // window.sdkToCheckoutMessage behind a check that the function exists.
        assertTrue(component.renderComponent("renderComponent", "{\"k\":1}"));
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.sdkToCheckoutMessage && window.sdkToCheckoutMessage("));
        assertTrue(script, script.contains("renderComponent"));

        int[] destroyed = new int[1];
        // Registers a probe handler that counts onDestroy calls, to check that destroy runs once.
        component.bridgeBus.registerEvent(new BridgeBus.EventHandler() {
            public String getEventName() {
                return "probe";
            }

            public boolean handleEvent(BridgeBus.BridgeEvent event) {
                return false;
            }

            public void onDestroy() {
                destroyed[0]++;
            }
        });
        RegistryProvider registry = ProviderRegistry.get(RegistryProvider.class);
        // A destroy event for another webViewInstanceId is consumed (true) but leaves the
        // component alive and records no destroy.
        assertTrue(registry.dispatch("EVENT_ON_ONDESTORY", new JSONObject().put("webViewInstanceId", "other")));
        assertNotNull(CheckoutEventJSPlugin.getBridgeBus(component.getInstanceId()));
        assertNull(record("sdk_event_destroyComponent"));

        ShadowLog.clear();
        // The WebView is identified by its hashCode as a string, so this event matches the page
        // that sent the message.
        JSONObject destroy = new JSONObject().put("webViewInstanceId", String.valueOf(webView.hashCode()));
        // Destroy records the reason, calls onDestroy on each handler once and removes the bus. A
        // repeat of the event is no longer handled and returns false.
        assertTrue(registry.dispatch("EVENT_ON_ONDESTORY", destroy));
        assertEquals("EVENT_ON_ONDESTORY", record("sdk_event_destroyComponent").getJSONObject("params").getString("reason"));
        assertEquals(1, destroyed[0]);
        assertNull(CheckoutEventJSPlugin.getBridgeBus(component.getInstanceId()));
        assertFalse(registry.dispatch("EVENT_ON_ONDESTORY", destroy));
        // Destroy flushes the log once with reason destroyInstance. The destroy record comes last,
        // and the metadata is emptied afterwards.
        List<ShadowLog.LogItem> flushed = ShadowLog.getLogsForTag("LogContext");
        assertEquals(1, flushed.size());
        JSONObject line = new JSONObject(flushed.get(0).msg);
        assertEquals("destroyInstance", line.getString("reason"));
        assertEquals(component.getInstanceId(), line.getJSONObject("metaData").getString("instanceId"));
        JSONArray records = line.getJSONArray("records");
        assertEquals("sdk_event_destroyComponent", records.getJSONObject(records.length() - 1).getString("event"));
        assertTrue(LogContext.getInstance().getMetaData().isEmpty());

        // Destroying again clears the bridge but does not call the handlers' onDestroy a second
        // time.
        component.destroyComponent("again");
        assertNull(component.componentBridge);
        assertEquals(1, destroyed[0]);

        // Destroy resets the init state, so a new component configures the Container again.
        new Demo(activity, rc);
        assertEquals("a new component after destroy inits the container again", 2, Container.configs.size());
    }

    @Test
    public void remoteConfigReinitsResourcesAndSwitchesLogging() throws Exception {
        rc = new RequestContext("EASY_PAY", Locale.JAPAN);
        // The sandbox option sets the resources' environment to "sandbox", and Locale.JAPAN gives
        // "ja_JP".
        rc.setOption("sandbox", "true");
        rc.setOption("remoteConfig", "{\"common\":{\"log\":{\"disable_log_to_all\":true}}}");
        new Demo(activity, rc);
        idle();
        assertEquals("sandbox", ResourceManager.getInstance().getEnvironment());
        assertEquals("ja_JP", ResourceManager.getInstance().getLocale());

        // A later component's locale replaces the earlier one in the resources.
        new Demo(activity, new RequestContext("EASY_PAY", Locale.US));
        idle();
        assertEquals("en_US", ResourceManager.getInstance().getLocale());
        // disable_log_to_all from the first remote config stays in force after a later component
        // without remoteConfig, so the flush prints nothing.
        EventTracker.event("after_update").report();
        LogContext.getInstance().flush("check");
        assertTrue("records are dropped while disabled", ShadowLog.getLogsForTag("LogContext").isEmpty());
    }

    @Test
    public void initModulesSetsLoading() throws Exception {
        Demo component = new Demo(activity, rc);
        JSONObject trackInfo = new JSONObject("{\"step\":\"pay\"}");
        WalletRequest request = new WalletRequest(new JSONObject().put("options", new JSONObject("{\"showLoading\":true}"))
                .put("trackInfo", trackInfo));
        // Calling initModules twice still yields two indicators, a ProgressView then a
        // LoadingView, so indicators are not added twice.
        component.initModules(rc, request);
        component.initModules(rc, request);
        assertTrue(LoadingManager.getInstance().isEnabled());
        List<Object> indicators = LoadingManager.getInstance().getIndicators();
        assertEquals(2, indicators.size());
        assertTrue(indicators.get(0) instanceof ProgressView);
        assertTrue(indicators.get(1) instanceof LoadingView);
        // The loading tracker keeps the request's trackInfo object itself and the product from the
        // RequestContext.
        assertSame(trackInfo, LoadingTracker.getInstance().trackInfo);
        assertEquals("EASY_PAY", LoadingTracker.getInstance().product);

        WalletRequest plain = new WalletRequest(new JSONObject());
        // Without showLoading, loading is disabled. With the debugMode option set, it is enabled
        // even without showLoading.
        component.initModules(rc, plain);
        assertFalse(LoadingManager.getInstance().isEnabled());
        rc.setOption("debugMode", "true");
        component.initModules(rc, plain);
        assertTrue(LoadingManager.getInstance().isEnabled());
    }
}
