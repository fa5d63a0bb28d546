/*
 * Tests the security service that wraps a device-security SDK. init looks up the product's config,
 * initialises the SDK at most once per service and writes EventTracker log records, which records
 * counts through ShadowLog. pollEnvData and pollApdidToken answer through Poll, whose latches let
 * a test wait for the answer. Further tests cover disabled, failing and uninitialised services,
 * per-product params kept in the AMS_SEC_CONFIG preferences, choosing the server product config
 * for Android, and a class loader that hides the SDK so that its absence is reported rather than
 * thrown.
 */
package security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alipay.alipaysecuritysdk.face.APDID;
import com.alipay.alipaysecuritysdk.face.APDevSecInfo;
import com.alipay.alipaysecuritysdk.face.APSecuritySdk;

import app.options.RequestContext;
import config.ServerConfig;
import model.SecurityConfig;
import playservices.PlayServicesIds;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {
    private Context context;

    /**
     * Each latch is released by the first answer of its kind, while envCalls counts every env
     * answer so a test can check that none comes twice.
     */
    static class Poll implements PollCallback {
        final CountDownLatch envDone = new CountDownLatch(1);
        final CountDownLatch tokenDone = new CountDownLatch(1);
        final AtomicInteger envCalls = new AtomicInteger();
        volatile String env;
        volatile String token;

        public void onEnvData(String data) {
            env = data;
            envCalls.incrementAndGet();
            envDone.countDown();
        }

        public void onApdidToken(String token) {
            this.token = token;
            tokenDone.countDown();
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Services are cached in instances; clearing it makes getInstance hand each test a new,
        // uninitialised service.
        SecurityService.instances.clear();
        // The env data reports this advertising id as gaid; tearDown sets it back to null.
        PlayServicesIds.setAdvertisingId("adid-1");
    }

    @After
    public void tearDown() {
        PlayServicesIds.setAdvertisingId(null);
    }

    /** How many EventTracker records name the event. */
    private static int records(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            // A record counts when its log message is JSON whose first field is "event" with that
            // name.
            count += item.msg.startsWith("{\"event\":\"" + event + "\"") ? 1 : 0;
        }
        return count;
    }

    private static void awaitRecord(String event) throws InterruptedException {
        // Waits up to 250 × 20 ms, about 5 s, for a record that is logged asynchronously, then
        // requires exactly one.
        for (int i = 0; i < 250 && records(event) == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(event, 1, records(event));
    }

    private SecurityService init(String product, RequestContext rc) {
        SecurityService service = SecurityService.getInstance(product);
        // The config comes from SecurityConfigs for the product and is null for unknown products;
        // the first argument is false in every call here.
        service.initSecurityService(false, context, SecurityConfigs.getInitParamByProductId(context, product), rc);
        return service;
    }

    private static Poll pollEnv(SecurityService service, int timeout) throws InterruptedException {
        Poll poll = new Poll();
        service.pollEnvData(timeout, 50, poll);
        // The 5 s latch wait is only a cap, so a missing answer fails the test instead of hanging
        // it.
        assertTrue(poll.envDone.await(5, TimeUnit.SECONDS));
        return poll;
    }

    private static String pollToken(SecurityService service, int timeout) throws InterruptedException {
        Poll poll = new Poll();
        service.pollApdidToken(timeout, 50, poll);
        assertTrue(poll.tokenDone.await(5, TimeUnit.SECONDS));
        return poll.token;
    }

    @Test
    public void initCollectsEnvDataAndToken() throws Exception {
        RequestContext rc = new RequestContext("EASY_PAY", Locale.US);
        SecurityService service = init("EASY_PAY", rc);

        // A successful init reaches DONE, gives the SDK the product's app name and both workspace
        // keys, and logs one init record and one success record.
        assertEquals("DONE", service.status);
        assertEquals("EasyPay", APSecuritySdk.getInstance().appName);
        assertTrue(APSecuritySdk.getInstance().configuration.workspace.keySet().containsAll(java.util.List.of("workspaceid", "appid")));
        assertEquals(1, records("sdk_event_securitySdkInit"));
        assertEquals(1, records("sdk_event_securitySdkInitSuccess"));

        Poll poll = pollEnv(service, 2000);
        JSONObject env = new JSONObject(poll.env);
        assertEquals(APDevSecInfo.getDevSecInfo("EasyPay", 0), env.getString("securityCode"));
        assertEquals("adid-1", env.getString("gaid"));
        // The pause lets further poll intervals pass; envCalls staying at 1 shows the env callback
        // fires only once.
        Thread.sleep(150);
        assertEquals(1, poll.envCalls.get());

        String token = new JSONObject(pollToken(service, 2000)).getString("deviceId");
        assertFalse(token.isEmpty());

        // A second init on the same service with another config is ignored: no new init record is
        // written and the app name stays EasyPay.
        service.initSecurityService(false, context, new SecurityConfig("Other", "", ""), rc);
        assertEquals(1, records("sdk_event_securitySdkInit"));
        assertEquals("EasyPay", service.config.getAppName());
    }

    @Test
    public void disabledFailedAndUninitialisedServices() throws Exception {
        RequestContext disabled = new RequestContext("EASY_PAY", Locale.US);
        // With disableSecurityFeature the service stays UNDO and logs no init. The token poll then
        // answers an empty deviceId before returning, which is why no latch wait is needed.
        disabled.setOption("disableSecurityFeature", "true");
        SecurityService off = init("EASY_PAY", disabled);
        assertEquals("UNDO", off.status);
        assertEquals(0, records("sdk_event_securitySdkInit"));
        Poll poll = new Poll();
        off.pollApdidToken(2000, 50, poll);
        assertEquals("{\"deviceId\":\"\"}", poll.token);

        // The next token and security-code requests fail. VAULTING therefore answers an empty
        // deviceId within the 300 ms timeout, logs one token-failure record and reports an empty
        // securityCode.
        APDID.failNextToken();
        APDevSecInfo.failNextCode();
        SecurityService failing = init("VAULTING", null);
        assertEquals("{\"deviceId\":\"\"}", pollToken(failing, 300));
        awaitRecord("sdk_error_securitySdkGetTokenFailed");
        assertEquals("", new JSONObject(pollEnv(failing, 300).env).getString("securityCode"));

        // A failed SDK init leaves the status UNDO and logs one init-failed record.
        APSecuritySdk.failNextInit();
        assertEquals("UNDO", init("FLASH_BUY", null).status);
        assertEquals(1, records("sdk_error_securitySdkInitFailed"));
    }

    @Test
    public void initParamsPerProduct() throws Exception {
        assertEquals("Acquirer", SecurityConfigs.getInitParamByProductId(context, "VAULTING").getAppName());
        assertNull(SecurityConfigs.getInitParamByProductId(context, "UNKNOWN"));
        // Saving the FLASH_BUY params just read back adds no preferences entry. Params built from
        // JSON for EASY_PAY are stored as that JSON and read back field by field.
        SecurityConfigs.saveInitParam(context, "FLASH_BUY", SecurityConfigs.getInitParamByProductId(context, "FLASH_BUY"));
        assertFalse(context.getSharedPreferences("AMS_SEC_CONFIG", Context.MODE_PRIVATE).contains("FLASH_BUY"));

        JSONObject json = new JSONObject("{\"appName\":\"Shop\",\"workspaceId\":\"ws\",\"appId\":\"a1\",\"environment\":\"sit\",\"secretKey\":\"k\"}");
        SecurityConfigs.saveInitParam(context, "EASY_PAY", new SecurityConfig(json));
        assertEquals(json.toString(), context.getSharedPreferences("AMS_SEC_CONFIG", Context.MODE_PRIVATE).getString("EASY_PAY", null));
        SecurityConfig saved = SecurityConfigs.getInitParamByProductId(context, "EASY_PAY");
        assertEquals("Shop ws a1 sit k", saved.getAppName() + " " + saved.getWorkspaceId() + " " + saved.getAppId()
                + " " + saved.getEnvironment() + " " + saved.getSecretKey());
    }

    @Test
    public void serverProductConfigForAndroid() throws Exception {
        // Of the two EASY_PAY entries the ANDROID one is chosen, and a product without an entry
        // gives null.
        ServerConfig.getInstance().update(new JSONObject("{\"pl_sec\":[{\"product\":\"EASY_PAY\",\"platform\":\"IOS\"},"
                + "{\"product\":\"EASY_PAY\",\"platform\":\"ANDROID\"}]}"));
        ProductConfigLookup.ProductConfig config = ProductConfigLookup.findProductConfig("EASY_PAY", "x");
        assertNotNull(config);
        assertEquals("{\"product\":\"EASY_PAY\",\"platform\":\"ANDROID\"}", config.toString());
        assertNull(ProductConfigLookup.findProductConfig("FLASH_BUY", "x"));

        // The enable:false entry is returned for neither lookup. web1 matches the web.* channel as
        // a pattern, app falls to the ANDROID entry, and an empty server config gives null.
        ServerConfig.getInstance().update(new JSONObject("{\"pl_sec\":[{\"product\":\"EASY_PAY\",\"enable\":false},"
                + "{\"product\":\"EASY_PAY\",\"channel\":\"web.*\"},{\"product\":\"EASY_PAY\",\"platform\":\"ANDROID\"}]}"));
        assertEquals("web.*", ProductConfigLookup.findProductConfig("EASY_PAY", "web1").channel);
        assertEquals("ANDROID", ProductConfigLookup.findProductConfig("EASY_PAY", "app").platform);

        ServerConfig.getInstance().update(new JSONObject());
        assertNull(ProductConfigLookup.findProductConfig("EASY_PAY", "x"));
    }

    @Test
    public void missingSecuritySdkIsReportedNotThrown() throws Exception {
        final ClassLoader app = getClass().getClassLoader();
        final String name = SecurityService.class.getName();
        // This loader defines SecurityService afresh from its class file, so its references
        // resolve here and the SDK class throws ClassNotFoundException. Every other class comes
        // from the app loader, so RequestContext is the same type on both sides.
        ClassLoader withoutSdk = new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String cls, boolean resolve) throws ClassNotFoundException {
                if (cls.equals(APSecuritySdk.class.getName())) throw new ClassNotFoundException(cls);
                if (!cls.equals(name)) return super.loadClass(cls, resolve);
                // Taking the loading lock and checking findLoadedClass first stops a second
                // defineClass for the same name, which the JVM rejects with a LinkageError.
                synchronized (getClassLoadingLock(cls)) {
                    Class<?> loaded = findLoadedClass(cls);
                    if (loaded != null) return loaded;
                    try (InputStream in = app.getResourceAsStream(cls.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(cls, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(cls, e);
                    }
                }
            }
        };
        // Reflection is needed because this class is not the SecurityService the test was compiled
        // against. The check returns false and logs one SDK_INTEGRATION_ERROR record instead of
        // throwing.
        Method check = withoutSdk.loadClass(name).getMethod("checkSecuritySdkIntegration", RequestContext.class);
        assertEquals(false, check.invoke(null, new RequestContext("EASY_PAY", Locale.US)));
        assertEquals(1, records("SDK_INTEGRATION_ERROR"));
    }
}
