/*
 * Tests three device identifiers, each of which has a named dependency that the tests poll through
 * the dependency manager: the OAID taken from the plug-in, the Amazon advertising id read from
 * secure settings, and the IPv6 lookup. The init helper pre-inits, installs a WebView whose
 * evaluateJavascript only records scripts, points the bridge at it with function f, and then
 * inits; tests set the plug-in OAID and settings values before calling it. Checks cover stored
 * preferences, scripts pushed to the page, install and attribution payloads, the plug-in's request
 * count and the GDPR option emptying the ids.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static solar.engine.api.SdkTestSupport.waitFor;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.network.Ipv6Manager;
import app.tracking.DependencyManager;
import app.tracking.SdkCore;
import app.util.AmazonIdManager;
import com.reyun.plugin.oaid.GetOaidManager;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import oaid.OaidManager;

/** The IPv6 address, the OAID from the plug-in and the Amazon advertising id. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();
    /**
     * The plug-in singleton; its requests counter is how these tests count OAID attempts.
     */
    private final GetOaidManager plugIn = GetOaidManager.getInstance();
    /**
     * Every script the page would have run, in order.
     */
    private final List<String> javaScript = new CopyOnWriteArrayList<>();
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        resolver = sdk.app.getContentResolver();
    }

    /** Pre-init, a page whose bridge function is f, then init with config. */
    private void init(InitConfig config) throws Exception {
        sdk.preInit();
        Activity page = Robolectric.setupActivity(Activity.class);
        // Overridden so that nothing executes and each script is only recorded.
        WebView webView = new WebView(page) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                javaScript.add(script);
            }
        };
        page.setContentView(webView);
        SdkCore.getInstance().getAppDataInterface().webView = webView;
        // With a function name already set, later id changes are pushed as f('...') without the
        // page having to request them first.
        SdkCore.getInstance().getAppDataInterface().jsFunction = "f";
        assertTrue(sdk.init(config).contains(0));
    }

    private static SharedPreferenceManager sp() {
        return SharedPreferenceManager.getInstance();
    }

    private static boolean ready(String name) {
        DependencyManager dependencyManager = SdkCore.getInstance().getDependencyManager();
        return dependencyManager.getDependency(name).isReady();
    }

    @Test
    public void oaidAndAmazonIdAreStoredSentToThePageAndCarriedByTheInstall() throws Exception {
        plugIn.setOaid("oaid-1");
        // Secure settings supply the Amazon id, with ad tracking not limited.
        Settings.Secure.putString(resolver, "advertising_id", "amzn-1");
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        init(sdk.customDomain().build());

        // The push to the page may lag behind the dependency becoming ready, so both are polled
        // together.
        assertTrue(waitFor(() -> ready("oaid") && javaScript.contains("f('{\"_oaid\":\"oaid-1\"}')")));
        assertTrue(ready("oaid_first_call"));
        assertEquals("oaid-1", sp().getString("oaid", null));
        assertEquals("close", sp().getString("oaid_limit_solarengine_state", null));
        assertEquals(1, sp().getInt("oaid_attempt_times", 0));
        // The stored duration must equal the manager's value, and the install reports the same
        // number as get_oaid_duration.
        assertEquals(OaidManager.getInstance().loadAllDuration(), sp().getLong("oaid_all_duration", -1));
        assertEquals("oaid-1", OaidManager.getInstance().loadOaid());
        JSONObject install = sdk.awaitEvent("_appInstall");
        assertEquals("oaid-1", install.getString("_oaid"));
        assertEquals(OaidManager.getInstance().loadAllDuration(),
                install.getJSONObject("custom_properties").getLong("get_oaid_duration"));
        // The attribution request body must also carry the OAID.
        assertTrue(SdkTestSupport.advanceUntil(() -> !sdk.backend.received("attr/v3").isEmpty()));
        assertEquals("oaid-1", new JSONObject(sdk.backend.received("attr/v3").get(0).body).getString("_oaid"));

        assertEquals("amzn-1", sp().getString("amazonId", null));
        assertEquals("close", sp().getString("amazon_limit_solarengine_state", null));
        assertEquals("amzn-1", AmazonIdManager.getInstance().getAmazonId());
        assertTrue(javaScript.contains("f('{\"_amazon_id\":\"amzn-1\"}')"));
    }

    @Test
    public void missingIdsAreAskedForALimitedNumberOfTimes() throws Exception {
        // With no OAID available, init asks the plug-in 3 times. Each of the two rechecks asks 3
        // more, for 9 in all, and the Amazon id set in between is still not picked up.
        init(sdk.customDomain().build());
        assertTrue(waitFor(() -> ready("oaid")));
        assertEquals(3, plugIn.requests.get());
        assertNull(OaidManager.getInstance().loadOaid());

        SdkCore.getInstance().recheckIds();
        Settings.Secure.putString(resolver, "advertising_id", "amzn-1");
        SdkCore.getInstance().recheckIds();
        assertNull(AmazonIdManager.getInstance().getAmazonId());
        assertTrue(waitFor(() -> plugIn.requests.get() == 9));

        // Resetting the ids also returns the plug-in counter to zero, as the later count of 1
        // shows.
        SdkTestSupport.resetIdsAndRouting();
        // With retry disabled a recheck asks once, and a second recheck asks not at all.
        SdkCore.getInstance().getInitConfig().oaidRetryDisabled = true;
        SdkCore.getInstance().recheckIds();
        assertTrue(waitFor(() -> plugIn.requests.get() == 1));
        SdkCore.getInstance().recheckIds();
        // Gives a second request time to show up if one were made.
        Thread.sleep(500);
        assertEquals(1, plugIn.requests.get());
    }

    @Test
    public void gdprBarsTheIds() throws Exception {
        plugIn.setOaid("oaid-1");
        Settings.Secure.putString(resolver, "advertising_id", "amzn-1");
        // Under GDPR, loadOaid gives an empty string rather than null and the plug-in is never
        // asked. The Amazon id is empty and is not stored, even after an explicit init.
        init(sdk.customDomain().setGdprArea(true).build());

        assertTrue(waitFor(() -> ready("oaid") && ready("oaid_first_call")));
        assertEquals("", OaidManager.getInstance().loadOaid());
        assertEquals(0, plugIn.requests.get());
        AmazonIdManager.getInstance().init(sdk.app);
        assertEquals("", AmazonIdManager.getInstance().getAmazonId());
        assertNull(sp().getString("amazonId", null));
    }

    @Test
    public void ipv6AnswersMinusOneOnTheBranchesThisPackageReaches() throws Exception {
        init(sdk.customDomain().build());
        List<String> answers = new CopyOnWriteArrayList<>();
        Ipv6Manager.getInstance().addListener((code, address) -> answers.add(code + ":" + address));
        assertTrue(ready("ipv6"));

        // Clearing the static instance gives a fresh manager for the overseas branch.
        SdkCore.getInstance().overseasArea = true;
        Ipv6Manager.instance = null;
        Ipv6Manager.getInstance().requestIpv6();
        Ipv6Manager.getInstance().addListener((code, address) -> answers.add(code + ":" + address));
        // Each listener gets one answer, -1 with an empty address, both the one added to the first
        // manager and the one added after the fresh manager's request. The dependency stays ready.
        assertEquals(List.of("-1:", "-1:"), answers);
        assertTrue(ready("ipv6"));
    }
}
