/*
 * Drives the tracking SDK as a host app would, through SdkTestSupport, which gives fresh SDK state
 * and a backend that records the batches it receives; each test stops it in a finally block. The
 * first test makes calls before pre-init and before init, then inits and tracks custom, login,
 * order and user-update events. It flushes and prints each batch the backend received, then the
 * first lines of the SDK's log file. The second test stores a deferred deep link and inits with
 * two partners and an attribution callback. It then waits for the install event, the attribution,
 * a re-engagement from an opened deep link, the page bridge's script, a screen view and a partner
 * dispatch.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import adapter.PartnerAdapter;
import app.jsbridge.AppDataInterface;
import app.tracking.SdkCore;
import autotrack.AutoTrackConfig;
import com.reyun.plugin.oaid.GetOaidManager;
import com.reyun.solar.engine.partner.PartnerEventType;
import com.reyun.solar.engine.partner.PartnerSDK;
import model.CustomEventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import partner.PartnerManager;
import solar.engine.api.AttributionCallback;
import solar.engine.api.DelayDeepLinkCallback;
import solar.engine.api.InitConfig;
import solar.engine.api.SdkTestSupport;
import solar.engine.api.SolarEngineApi;

/**
 * Plays the host app for the tracking SDK against the backend stand-in: calls made before
 * pre-init and before init, init, events of several kinds, a user profile update, super
 * properties and a flush. Prints each batch the stand-in received, then the SDK's log file.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {
    @Test
    public void run() throws Exception {
        SdkTestSupport sdk = SdkTestSupport.start();
        try {
            Application app = sdk.app;
            SolarEngineApi api = SolarEngineApi.getInstance();
            // Login, a super property and a custom event all come before preInit, so the
            // before_init event awaited later shows whether calls from that stage are kept.
            api.login("a-0");
            api.setStringSuperProperty(app, "plan", "gold");
            api.trackCustomEvent(new CustomEventModel("before_init", null, null));
            sdk.preInit();
            System.out.println("1 tracking: pre-init done, account id = " + api.getAccountId());

            // The customDomain builder is given debug mode, and the init codes are printed as
            // returned.
            List<Integer> codes = sdk.init(sdk.customDomain().setDebug(true).build());
            System.out.println("2 tracking: init codes " + codes + " (backend " + sdk.backend.baseUrl() + ")");
            sdk.settle();

            JSONObject custom = new JSONObject().put("c", "x");
            // The same custom JSON object serves as properties for the custom, login and order
            // events.
            api.trackCustomEvent(new CustomEventModel("buy", custom, new JSONObject().put("p", 1)));
            api.trackAppLogin(new LoginEventModel("phone", "ok", custom));
            api.trackOrder(new OrderEventModel("o-1", 9.5, "USD", "card", "ok", custom));
            api.userUpdate(new JSONObject().put("age", 3));
            Thread.sleep(500); // the track calls store their events on the SDK's threads
            // The flush follows the sleep, so the events are stored before they are sent.
            api.reportEventImmediately();
            // Waits until the backend has seen all four kinds, including the event tracked before
            // init; the order event is looked up by the name _appOrder.
            SdkTestSupport.waitFor(() -> !sdk.events("buy").isEmpty() && !sdk.events("_appOrder").isEmpty()
                    && !sdk.events("userUpdate").isEmpty() && !sdk.events("before_init").isEmpty());

            // Numbering continues from 3, after the two lines printed above, with one number per
            // batch; the log-file line takes the next one.
            int number = 3;
            for (JSONArray batch : sdk.backend.batches) {
                StringBuilder line = new StringBuilder(number++ + " tracking: batch of " + batch.length() + ":");
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject event = batch.getJSONObject(i);
                    // Each event is labelled by _event_name, or by _userset_type when it has no
                    // event name.
                    line.append(' ').append(event.optString("_event_name", event.optString("_userset_type")))
                            .append(event.optJSONObject("custom_properties"));
                }
                System.out.println(line);
            }

            // listFiles returns null when the SolarEngine directory under the app's external files
            // does not exist, hence the check; only the first file's first five lines are printed.
            File[] logs = new File(app.getExternalFilesDir(null), "SolarEngine").listFiles();
            if (logs != null && logs.length > 0) {
                System.out.println(number + " tracking: log file " + logs[0].getPath());
                Files.readAllLines(logs[0].toPath()).stream().limit(5).forEach(System.out::println);
            }
        } finally {
            sdk.stop();
        }
    }

    /**
     * The install and attribution side against the backend stand-in (fresh storage): install
     * batch and attribution, deferred and opened deep links, the page bridge, a screen view and a
     * partner dispatch.
     */
    @Test
    public void attribution() throws Exception {
        SdkTestSupport sdk = SdkTestSupport.start();
        try {
            SolarEngineApi api = SolarEngineApi.getInstance();
            // Stored before init, so it is in place when init runs with deferred deep links
            // enabled.
            sdk.backend.storeDeepLink(new JSONObject().put("sedp_link", "s1").put("turl_id", "t1")
                    .put("sedp_urlscheme", "demo://open"));
            // The OAID is set and screen-view auto-tracking is turned on before preInit.
            GetOaidManager.getInstance().setOaid("oaid-example");
            AutoTrackConfig.getInstance().setAutoTrackEnabled(true);
            AutoTrackConfig.getInstance().setViewScreenEnabled(true);
            sdk.preInit();
            // Set by either callback, so the wait below ends on success or on failure.
            AtomicBoolean deepLinkAnswered = new AtomicBoolean();
            api.setDelayDeepLinkCallback(new DelayDeepLinkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    System.out.println("attribution: deferred deep link " + result);
                    deepLinkAnswered.set(true);
                }

                @Override
                public void onFailed(int code) {
                    System.out.println("attribution: deferred deep link failed " + code);
                    deepLinkAnswered.set(true);
                }
            });
            // Two partner configs are given; DUMMY's adapter is replaced at the end of the test.
            InitConfig config = sdk.customDomain().setEnableDelayDeepLink(true)
                    .setPartnerConfigs(List.of(PartnerSDK.SOLAR_ENGINE, PartnerSDK.DUMMY))
                    .setAttributionCallback(new AttributionCallback() {
                        @Override
                        public void onAttribution(JSONObject attribution) {
                            System.out.println("attribution: callback " + attribution);
                        }

                        @Override
                        public void onFailure(int code) {
                            System.out.println("attribution: callback failed " + code);
                        }
                    }).build();
            sdk.init(config);
            // the deep link's answer comes over real HTTP; its 1 s timeout runs on the clock moved below
            SdkTestSupport.waitFor(deepLinkAnswered::get);
            // The attribution is keyed by the distinct id the SDK reports after init.
            sdk.backend.storeAttribution(SdkCore.getInstance().getDistinctIdManager().getDistinctId(),
                    new JSONObject().put("channel_id", "-1").put("campaign", "spring"));
            JSONObject install = sdk.awaitEvent("_appInstall");
            System.out.println("attribution: install batch event " + install.getString("_event_name")
                    + " _oaid=" + install.optString("_oaid") + " custom_properties="
                    + install.getJSONObject("custom_properties"));
            SdkTestSupport.advanceUntil(() -> api.getAttribution() != null);

            api.setDeepLinkCallback((code, info) -> System.out.println("attribution: deep link code " + code
                    + " sedpLink=" + info.sedpLink + " turlId=" + info.turlId + " url=" + info.url));
            // The query carries se_from=urlscheme with sedp_link and turl_id, which the callback
            // set just before prints back, plus an extra k parameter.
            api.openDeeplinkUri(Uri.parse("myapp://open/p?se_from=urlscheme&sedp_link=abc&turl_id=t1&k=v"));
            System.out.println("attribution: re-engagement event "
                    + sdk.awaitEvent("_appReEngagement").getJSONObject("properties"));

            Activity page = Robolectric.setupActivity(Activity.class);
            WebView webView = new WebView(page);
            page.setContentView(webView);
            AppDataInterface bridge = SdkCore.getInstance().getAppDataInterface();
            // The bridge's webView field is pointed at the page's WebView, and idling the main
            // looper lets the evaluation run before the last script is read.
            bridge.webView = webView;
            bridge.getSEAppData("sesdk://interface/getSEAppData?funcName=onSEData");
            ShadowLooper.idleMainLooper();
            System.out.println("attribution: page JavaScript " + shadowOf(webView).getLastEvaluatedJavascript());
            System.out.println("attribution: screen view "
                    + sdk.awaitEvent("_appViewScreen").getJSONObject("properties").optString("_page_name"));

            // A proxy replaces DUMMY's adapter; it prints only calls declared on PartnerAdapter,
            // so Object methods are not printed, and it returns null for every call.
            PartnerManager.adapters.put(PartnerSDK.DUMMY, (PartnerAdapter) Proxy.newProxyInstance(
                    PartnerAdapter.class.getClassLoader(), new Class<?>[]{PartnerAdapter.class},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == PartnerAdapter.class) {
                            System.out.println("attribution: partner DUMMY " + method.getName() + Arrays.toString(args));
                        }
                        return null;
                    }));
            // The reporting strategy, given as a JSON string, maps DUMMY to ALL, alongside event
            // type 0 and the ad properties.
            PartnerManager.getInstance().dispatchEvent(PartnerEventType.AD_SHOW, new JSONObject()
                    .put("SolarEngine_reporting_strategy", "{\"DUMMY\":\"ALL\"}")
                    .put("SolarEngine_EventTypeName", 0)
                    .put("properties_key", new JSONObject().put("_ad_type", 0).put("_ad_position_type", "banner")
                            .put("_ad_position", "top")));
        } finally {
            // Stops the SDK support even when a step above throws or times out.
            sdk.stop();
        }
    }
}
