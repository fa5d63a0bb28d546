/*
 * Checks how PartnerManager sets up partner adapters at SDK init and routes partner events. setUp
 * maps DUMMY in PartnerManager.adapters to a dynamic proxy that records each PartnerAdapter call
 * as the method name plus its arguments in dummyCalls, then inits with SOLAR_ENGINE and DUMMY
 * partner configs. dispatchAdShow sends an ad-show event whose reporting strategy for DUMMY is
 * either ALL, which calls the adapter at once, or ATTRIBUTION_CONDITIONAL, which queues the event
 * in memory and in PendingEventCache until an attribution result or a timeout decides it.
 */
package solar.engine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adapter.PartnerAdapter;
import adapter.SolarEngineAdapter;
import app.tracking.SdkCore;
import com.reyun.solar.engine.AdType;
import com.reyun.solar.engine.partner.AttributedResult;
import com.reyun.solar.engine.partner.PartnerEventType;
import com.reyun.solar.engine.partner.PartnerSDK;
import partner.PartnerManager;
import partner.PendingEventCache;

/** Partner set-up at init and routing of partner events by strategy and attribution. */
@RunWith(RobolectricTestRunner.class)
public class PartnerRoutingTest {
    private static final List<PartnerSDK> PARTNERS = List.of(PartnerSDK.SOLAR_ENGINE, PartnerSDK.DUMMY);
    @Rule
    public final SdkTestSupport sdk = new SdkTestSupport();
    private final List<String> dummyCalls = new CopyOnWriteArrayList<>();
    private PartnerManager partners;

    @Before
    public void setUp() throws Exception {
        // Registered before init; the routing checks below rely on init keeping this DUMMY entry.
        PartnerManager.adapters.put(PartnerSDK.DUMMY, (PartnerAdapter) Proxy.newProxyInstance(
                PartnerAdapter.class.getClassLoader(), new Class<?>[]{PartnerAdapter.class},
                (proxy, method, args) -> {
                    // Only methods declared by PartnerAdapter are recorded, so Object methods
                    // called through the proxy do not show up in dummyCalls.
                    if (method.getDeclaringClass() == PartnerAdapter.class) {
                        dummyCalls.add(method.getName() + Arrays.toString(args));
                    }
                    return null;
                }));
        sdk.preInit();
        // contains(0) rather than equality, since init may answer more than one code.
        assertTrue(sdk.init(sdk.customDomain().setPartnerConfigs(PARTNERS).build()).contains(0));
        partners = PartnerManager.getInstance();
    }

    private void dispatchAdShow(String strategy) throws Exception {
        JSONObject data = new JSONObject()
                .put("SolarEngine_reporting_strategy", "{\"DUMMY\":\"" + strategy + "\"}")
                .put("SolarEngine_EventTypeName", PartnerEventType.AD_SHOW.ordinal())
                .put("properties_key", new JSONObject().put("_ad_type", 1)
                        .put("_ad_position_type", "banner").put("_ad_position", "top"))
                .put("customProperties_key", new JSONObject().put("c", 1));
        partners.dispatchEvent(PartnerEventType.AD_SHOW, data);
    }

    @Test
    public void partnersAreSetUpOnceAndEventsRoutedByStrategy() throws Exception {
        assertTrue(partners.initialized);
        assertTrue(PartnerManager.adapters.get(PartnerSDK.SOLAR_ENGINE) instanceof SolarEngineAdapter);
        // Calling initialize again must not add another attribution callback, so partners are set
        // up only once.
        int callbacks = SdkCore.getInstance().getAttributionManager().callbacks.size();
        partners.initialize(sdk.app, PARTNERS);
        assertEquals(callbacks, SdkCore.getInstance().getAttributionManager().callbacks.size());

        dispatchAdShow("ALL");
        // Traced mapping: _ad_type 1 becomes AdType.fromValue(1), then position type, position and
        // custom properties follow as the adapter arguments.
        assertEquals(List.of("onAdShow[" + AdType.fromValue(1) + ", banner, top, {\"c\":1}]"), dummyCalls);

        dummyCalls.clear();
        dispatchAdShow("ATTRIBUTION_CONDITIONAL");
        assertEquals(1, partners.pendingEvents.size());
        assertEquals(1, PendingEventCache.load(sdk.app).size());
        // This attribution alone plus a flush leaves the event queued in both memory and the
        // cache.
        partners.parseAttribution(new JSONObject().put("campaign", "c"));
        partners.flushPendingEvents();
        assertEquals(1, partners.pendingEvents.size());
        assertEquals(1, PendingEventCache.load(sdk.app).size());
        String distinctId = SdkCore.getInstance().getDistinctIdManager().getDistinctId();
        // Once polling delivers this attribution, the queue empties with result NORMAL and the
        // cache clears, yet DUMMY gets no call, so the queued event is dropped for it rather than
        // sent.
        sdk.backend.storeAttribution(distinctId, new JSONObject().put("channel_id", "-1"));
        assertTrue(SdkTestSupport.advanceUntil(() -> partners.pendingEvents.isEmpty()));
        assertEquals(AttributedResult.NORMAL, partners.attributedResult);
        assertTrue(PendingEventCache.load(sdk.app).isEmpty());
        assertEquals(List.of(), dummyCalls);
    }

    @Test
    public void queuedEventsAreFlushedAfterTheAttributionTimeout() throws Exception {
        dispatchAdShow("ATTRIBUTION_CONDITIONAL");
        assertEquals(1, PendingEventCache.load(sdk.app).size());
        // No attribution is stored, so only the timeout can empty the queue; waitFor polls up to
        // 10 s of real time, then result is UNKNOWN_TIMEOUT and the event is again not sent to
        // DUMMY.
        assertTrue(SdkTestSupport.waitFor(partners.pendingEvents::isEmpty));
        assertEquals(AttributedResult.UNKNOWN_TIMEOUT, partners.attributedResult);
        assertTrue(PendingEventCache.load(sdk.app).isEmpty());
        assertEquals(List.of(), dummyCalls);
    }
}
