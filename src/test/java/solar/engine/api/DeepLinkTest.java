/*
 * Tests two kinds of deep link against the fake backend of the SdkTestSupport rule: the deferred
 * one fetched at first start, and one opened from an incoming URI. A shared helper registers a
 * callback that appends either the JSON result or the failure code to one list, inits with the
 * deferred option on and waits until that list is non-empty. The tests then inspect the recorded
 * request, the stored flag, the dependency state, and the install or re-engagement event. The
 * failure tests compare the collected codes.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tracking.SdkCore;
import com.reyun.solar.engine.utils.SharedPreferenceManager;
import model.DeepLinkInfo;
import sdkbackend.SdkBackend;

/** The deferred deep link at the first start, and an opened deep link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Path under which the fake backend records deferred deep link requests.
     */
    private static final String DEFERRED = "receiver/api/sdk/deeplink";
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();
    /**
     * Shared by every callback, so it mixes JSONObject results, Integer codes and DeepLinkInfo
     * objects; each test casts what it expects.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    /**
     * The callback is set between preInit and init so that it is in place before the request can
     * return. Init must report code 0.
     */
    private void initWithDelayDeepLink() throws Exception {
        sdk.preInit();
        SolarEngineApi.getInstance().setDelayDeepLinkCallback(new DelayDeepLinkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                results.add(result);
            }

            @Override
            public void onFailed(int code) {
                results.add(code);
            }
        });
        assertTrue(sdk.init(delayDeepLinkOn()).contains(0));
        assertTrue(SdkTestSupport.waitFor(() -> !results.isEmpty()));
    }

    private InitConfig delayDeepLinkOn() {
        return sdk.customDomain().setEnableDelayDeepLink(true).build();
    }

    private static JSONObject link() throws Exception {
        return new JSONObject().put("sedp_link", "s1").put("turl_id", "t1").put("sedp_urlscheme", "app://x");
    }

    @Test
    public void deferredDeepLinkIsAskedOnceAndTaggedOnTheInstall() throws Exception {
        // The backend is primed before init, so the very first start finds a link.
        sdk.backend.storeDeepLink(link());
        initWithDelayDeepLink();

        assertEquals(link().toString(), results.get(0).toString());
        SdkBackend.Received request = sdk.backend.received(DEFERRED).get(0);
        assertEquals("POST", request.method);
        assertTrue(request.header("Sig") != null && !request.header("Sig").isEmpty());
        // After success the flag is stored and the dependency is ready, which lets the install go
        // out carrying _turl_id t1 and a duration custom property.
        assertTrue(SharedPreferenceManager.getInstance().getBoolean("delay_deep_link_send", false));
        assertTrue(SdkCore.getInstance().getDependencyManager().getDependency("deferred_deeplink").isReady());
        JSONObject install = sdk.awaitEvent("_appInstall");
        assertEquals("t1", install.getJSONObject("properties").getString("_turl_id"));
        assertTrue(install.getJSONObject("custom_properties").has("getDeferredDeeplinkDuration"));

        // A second start with the stored flag must not ask again: after 2000 ms of advance the
        // backend still holds a single request.
        SdkTestSupport.reset();
        sdk.seedMainProcess();
        sdk.preInit();
        sdk.init(delayDeepLinkOn());
        SdkTestSupport.advance(2000);
        assertEquals(1, sdk.backend.received(DEFERRED).size());
    }

    @Test
    public void installWaitsForTheDeferredDeepLinkAlsoWhenTheGaidCameBeforeInit() throws Exception {
        sdk.backend.storeDeepLink(link());
        sdk.preInit();
        // A GAID set before init must not let the install leave early; the install still carries
        // t1.
        SolarEngineApi.getInstance().setGaid("g-1");
        initWithDelayDeepLink();
        assertEquals("t1", sdk.awaitEvent("_appInstall").getJSONObject("properties").getString("_turl_id"));
    }

    @Test
    public void deferredDeepLinkFailureCodes() throws Exception {
        initWithDelayDeepLink();
        // Codes from three starts, in order. The first start had nothing stored and gives 1106.
        // The second has a link without sedp_urlscheme and gives 1101. The third has the backend
        // stopped and gives 1104.
        sdk.backend.storeDeepLink(new JSONObject().put("sedp_link", "s1").put("turl_id", "t1"));
        List<Object> codes = new ArrayList<>(results);
        for (int i = 0; i < 2; i++) {
            // Ids, routing and the preferences file are wiped so the delay_deep_link_send flag is
            // gone and each start asks again.
            SdkTestSupport.reset();
            SdkTestSupport.resetIdsAndRouting();
            sdk.app.getSharedPreferences("solar_engine_sdk", 0).edit().clear().commit();
            results.clear();
            if (i == 1) {
                sdk.backend.stop();
            }
            initWithDelayDeepLink();
            codes.addAll(results);
        }
        assertEquals(List.of(1106, 1101, 1104), codes);
    }

    @Test
    public void openedDeepLinkIsParsedAndTracked() throws Exception {
        String url = "myapp://open/p?se_from=urlscheme&sedp_link=abc&turl_id=t1&k=v";
        SolarEngineApi api = SolarEngineApi.getInstance();
        // Both calls come before init; the link is handled only once init runs, which is why the
        // wait follows init.
        api.setDeepLinkCallback((code, info) -> results.add(info));
        api.openDeeplinkUri(Uri.parse(url));
        sdk.initWithCustomDomain();
        assertTrue(SdkTestSupport.waitFor(() -> !results.isEmpty()));

        // se_from, sedp_link and turl_id are split out, and only the other parameter k=v stays in
        // customParams. url is rebuilt with just k=v, and baseUrl drops the query.
        DeepLinkInfo info = (DeepLinkInfo) results.get(0);
        assertEquals("abc", info.sedpLink);
        assertEquals("t1", info.turlId);
        assertEquals("urlscheme", info.seFrom);
        assertEquals(Map.of("k", "v"), info.customParams);
        assertEquals("myapp://open/p", info.baseUrl);
        assertEquals("myapp://open/p?k=v", info.url);
        JSONObject properties = sdk.awaitEvent("_appReEngagement").getJSONObject("properties");
        assertEquals("abc", properties.getString("_sedp_link"));
        assertEquals("t1", properties.getString("_turl_id"));
        assertEquals("urlscheme", properties.getString("_se_from"));
        // The re-engagement event keeps the full original URL, including the split-out parameters.
        assertEquals(url, properties.getString("_deeplink_url"));
    }

    @Test
    public void badDeepLinksAnswerOneOrTwo() throws Exception {
        sdk.initWithCustomDomain();
        SolarEngineApi api = SolarEngineApi.getInstance();
        api.setDeepLinkCallback((code, info) -> results.add(code));
        api.openDeeplinkUri(null);
        // Seven calls in all: null, five custom-scheme queries and one https link.
        for (String query : new String[]{"k=v&sedp_link=a&turl_id=b", "se_from=other&sedp_link=a&turl_id=b",
                "se_from=urlscheme&turl_id=b", "se_from=urlscheme&turl_id=b&sedp_link=a",
                "se_from=links&sedp_link=a&turl_id=b"}) {
            api.openDeeplinkUri(Uri.parse("myapp://open/p?" + query));
        }
        api.openDeeplinkUri(Uri.parse("https://link.solar-engine.com/p?se_from=links&sedp_link=a&turl_id=b"));
        assertTrue(SdkTestSupport.waitFor(() -> results.size() == 7));
        List<Object> codes = new ArrayList<>(results);
        // Sorted because only how many of each code arrive is checked, not which URI produced
        // which.
        codes.sort(null);
        assertEquals(List.of(0, 1, 2, 2, 2, 2, 2), codes);
    }
}
