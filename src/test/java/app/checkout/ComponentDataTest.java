/*
 * Robolectric tests for the render data that ComponentDataBuilder serialises for the checkout
 * page, and for the page URL that ComponentUrlParams and PlainUrlParams build. setUp clears the
 * static app-context holder, builds a live activity and constructs a CheckoutComponentTest.Demo so
 * that the context is stored again. It also pins StringMatcher.sdkVersion and clears the session,
 * so every test starts from the same static state. build turns a request JSON into a WalletRequest
 * and parses the builder's string result back into a JSONObject. query splits a URL's query string
 * into a map for the URL assertions.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import app.appinfo.AppInfo;
import app.config.SessionHolder;
import app.config.VersionCache;
import app.logging.LogContext;
import app.options.RequestContext;
import app.payment.WalletRequest;
import app.support.StringMatcher;

import http.AppContextHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ComponentDataTest {
    /**
     * The sdkScheme expected for a plain portrait window without the fullscreen flag; the
     * fullscreen and landscape cases below change only the scheme part of this address.
     */
    private static final String POPUP = "alipaycontainerpopup://antom.webview.com/path";

    private Activity activity;
    private RequestContext rc;
    private ComponentDataBuilder builder;

    @Before
    public void setUp() {
        // The holder is a static singleton, so it is reset here before the Demo constructor stores
        // this test's activity context.
        AppContextHolder.SingletonHolder.INSTANCE.context = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rc = new RequestContext("EASY_PAY", Locale.US);
        // the component keeps the app context that URL and wallet checks read
        new CheckoutComponentTest.Demo(activity, rc);
        builder = new ComponentDataBuilder();
        // This value shows up three times below: as the sdkVersion query parameter, as the prefix
        // of the VersionCache key "checkout-demoapp-1", and as the fallback page name
        // "index.checkout-demo.html".
        StringMatcher.sdkVersion = "checkout-demo";
        SessionHolder.setSession(null);
    }

    /**
     * If the builder returned null, parsing would fail here, so the malformed-query case calls
     * buildRenderComponentData directly instead.
     */
    private JSONObject build(String request) throws Exception {
        return new JSONObject(builder.buildRenderComponentData(activity, new WalletRequest(new JSONObject(request)), rc));
    }

    /** The query of a URL as a map. */
    static Map<String, String> query(String url) {
        Map<String, String> params = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return params;
    }

    @Test
    public void renderDataHoldsPageStateAndEnvironment() throws Exception {
        // Logging is initialised and given an instance id, so that logMetaData in the render data
        // can carry "i-1".
        LogContext.getInstance().init(activity, true, "prod", "EASY_PAY");
        LogContext.getInstance().put("instanceId", "i-1");
        builder.paymentSessionData = "session-1";

        JSONObject data = build("{}");

        // With an empty request and nothing measured yet, queryResult is an empty object and
        // heightOfVisible is 0.
        assertEquals("{}", data.getJSONObject("queryResult").toString());
        assertEquals("session-1", data.getString("paymentSessionData"));
        assertEquals(0, data.getDouble("heightOfVisible"), 0);
        assertFalse(data.getBoolean("fullScreen"));
        JSONObject env = data.getJSONObject("envInfo");
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, env.getInt("screenWidth"));
        assertTrue(env.has("deviceBrand") && env.has("deviceModel") && env.has("screenHeight"));
        assertFalse(data.getBoolean("notRedirectAfterComplete"));
        assertEquals(POPUP, data.getString("sdkScheme"));
        assertEquals(activity.getPackageName(), data.getString("appPackage"));
        assertEquals("i-1", data.getJSONObject("logMetaData").getString("instanceId"));
        // These keys are left out entirely rather than written as false or null when nothing sets
        // them.
        for (String absent : new String[] {"submitResult", "allowSubmitPayCallAhead", "merchantAppointParam", "isLandscapeOrientation"}) {
            assertFalse(absent, data.has(absent));
        }

        // The visible height is only filled in after updateVisibleHeight has measured the
        // activity, so the measurement must come before the build that reports it.
        builder.updateVisibleHeight(activity);
        assertTrue(build("{}").getDouble("heightOfVisible") > 0);
    }

    @Test
    public void submitResultFollowsWalletSupport() throws Exception {
        // The test app's own package is installed, so naming it as appIdentifier makes the wallet
        // count as supported.
        String supported = "{\"appIdentifier\":\"" + activity.getPackageName() + "\"}";
        // A supported wallet gets an empty submitResult while no result JSON is stored, and the
        // stored object once submitResultJson is set.
        assertEquals("{}", build(supported).getJSONObject("submitResult").toString());
        builder.submitResultJson = "{\"code\":\"S\"}";
        assertEquals("S", build(supported).getJSONObject("submitResult").getString("code"));

        // With call-ahead allowed, submitResult is included even though the named package is not
        // installed.
        builder.setAllowSubmitPayCallAhead(true);
        JSONObject ahead = build("{\"appIdentifier\":\"com.example.absent\"}");
        assertTrue(ahead.getBoolean("allowSubmitPayCallAhead"));
        assertEquals("S", ahead.getJSONObject("submitResult").getString("code"));
        // Call-ahead is still enabled here, yet the key disappears once the stored JSON is
        // cleared.
        builder.submitResultJson = null;
        assertFalse(build("{}").has("submitResult"));
    }

    @Test
    public void schemeOptionsAndMalformedQuery() throws Exception {
        // The fullscreen window flag switches the scheme to the full variant. A landscape request
        // then gives the half-landscape scheme even while the flag stays set, and it adds
        // isLandscapeOrientation.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("alipaycontainerfullpopup://antom.webview.com/path", build("{}").getString("sdkScheme"));
        JSONObject landscape = build("{\"landscape\":true}");
        assertEquals("alipaycontainerhalflandpopup://antom.webview.com/path", landscape.getString("sdkScheme"));
        assertTrue(landscape.getBoolean("isLandscapeOrientation"));

        // Options are passed as strings: the merchant parameter is parsed into a JSON object, and
        // "true" becomes a boolean.
        rc.setOption("merchantAppointParam", "{\"m\":1}");
        rc.setOption("notRedirectAfterComplete", "true");
        JSONObject data = build("{}");
        assertEquals(1, data.getJSONObject("merchantAppointParam").getInt("m"));
        assertTrue(data.getBoolean("notRedirectAfterComplete"));

        // An unparseable stored queryResult makes the builder return null rather than throw, even
        // with a null request body.
        builder.queryResult = "{not json";
        assertNull(builder.buildRenderComponentData(activity, new WalletRequest(null), rc));
    }

    @Test
    public void componentUrlUsesProviderVersionAndCachesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SessionHolder.setSession(new SessionHolder.Session("sess-data"));
        // The provider below returns this object, which holds version 2.3.1 for app "app-1".
        JSONObject versions = new JSONObject("{\"versions\":{\"\":{\"app-1\":\"2.3.1\"}}}");
        ComponentUrlParams params = new ComponentUrlParams(rc);
        params.setup(new AppInfo("pay", "app-1", "1.0"), () -> versions);

        String url = params.buildComponentUrl();

        // The page path is HOST plus component-app/<name>/<version>/index.<provider version>.html.
        // appMatched=true comes first in the query because the provider knew this app.
        assertTrue(url, url.startsWith(ServerConstants.HOST + "component-app/pay/1.0/index.2.3.1.html?appMatched=true&"));
        Map<String, String> query = query(url);
        assertEquals("app", query.get("appType"));
        assertEquals("ANDROID", query.get("osType"));
        assertEquals("checkout-demo", query.get("sdkVersion"));
        assertEquals("true", query.get("analyticsEnabled"));
        assertEquals("en_US", query.get("locale"));
        assertEquals("9000", query.get("componentTimeout"));
        // The start time comes from the request context, and "shadow" is absent because the
        // sandbox option is not set.
        assertEquals(String.valueOf(rc.getStartTime()), query.get("_componentStartTime"));
        assertFalse(query.containsKey("shadow"));
        // The matched version is cached under sdkVersion plus app id, and an appUpgradeInfo event
        // records the same version together with the match.
        assertEquals("2.3.1", VersionCache.get(app, "checkout-demoapp-1"));
        JSONObject upgrade = CheckoutComponentTest.record("sdk_event_appUpgradeInfo").getJSONObject("params");
        assertEquals("2.3.1", upgrade.getString("appUpgradeVersion"));
        assertTrue(upgrade.getBoolean("appMatched"));
    }

    @Test
    public void componentUrlFallbacksAndOptions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The provider returns an empty object, so the version comes from the cache entry seeded
        // here, and appMatched is false.
        VersionCache.put(app, "checkout-demoapp-1", "2.0.0");
        ComponentUrlParams cached = new ComponentUrlParams(rc);
        cached.setup(new AppInfo("pay", "app-1", "1.0"), JSONObject::new);
        assertTrue(cached.buildComponentUrl().contains("/pay/1.0/index.2.0.0.html?appMatched=false&"));

        ComponentUrlParams fresh = new ComponentUrlParams(rc);
        // With no provider and no cache entry for "app-2", the page name falls back to the SDK
        // version.
        fresh.setup(new AppInfo("pay", "app-2", "1.0"), null);
        assertTrue(fresh.buildComponentUrl().contains("/index.checkout-demo.html?appMatched=false&"));

        // A componentUrl option replaces the whole base address, even without setup; the sandbox
        // option adds shadow=true to the query.
        rc.setOption("componentUrl", "https://checkout.example/page");
        rc.setOption("sandbox", "true");
        String url = new ComponentUrlParams(rc).buildComponentUrl();
        assertTrue(url, url.startsWith("https://checkout.example/page?"));
        assertEquals("true", query(url).get("shadow"));

        // PlainUrlParams appends the same sdkVersion and locale parameters to any given address.
        String plain = new PlainUrlParams(rc, "https://res.example/a.js").buildUrl();
        assertTrue(plain.startsWith("https://res.example/a.js?"));
        assertEquals("checkout-demo", query(plain).get("sdkVersion"));
        assertNotNull(query(plain).get("locale"));
    }
}
