/*
 * Holds partner-bound events back until the app's attribution result is known, then forwards them
 * to partner adapters by per-event strategies. initialize loads persisted pending events and calls
 * checkCachedAttribution, which either parses a stored attribution and flushes at once, or
 * registers an attribution callback plus a 4-second timeout. Whichever first moves
 * attributedResult off UNDEFINED triggers flushPendingEvents. For each event, dispatchEvent parses
 * the strategy JSON, executeStrategy decides per partner whether to forward now, skip or queue,
 * and dispatchToAdapter turns the event into one adapter callback. The pending queue is guarded by
 * its own monitor and saved to PendingEventCache after it changes.
 */
package partner;

import android.content.Context;
import android.util.Pair;

import com.reyun.solar.engine.AdType;
import com.reyun.solar.engine.partner.AttributedResult;
import com.reyun.solar.engine.partner.PartnerEventType;
import com.reyun.solar.engine.partner.PartnerSDK;
import com.reyun.solar.engine.partner.Strategy;

import adapter.PartnerAdapter;
import adapter.SolarEngineAdapter;

import app.tracking.AttributionManager;
import app.tracking.SdkCore;
import app.util.Preconditions;
import app.util.SdkLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import solar.engine.api.SolarEngineApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerManager {
    /**
     * Created lazily by getInstance. flushPendingEvents and executeStrategy lock and read through
     * getInstance(), so their locking covers this object's queue only when they run on this
     * singleton.
     */
    public static PartnerManager instance;
    /**
     * Set only after the cache load, the attribution check and adapter registration all finish
     * without throwing. A failure leaves it false, so a later initialize runs the whole sequence
     * again.
     */
    public boolean initialized = false;
    /**
     * Held weakly so the manager does not keep the Context alive. get() returns null once it is
     * collected, and that value is what the queue saves pass to PendingEventCache.save.
     */
    public WeakReference<Context> contextRef;
    /**
     * Holds events queued while attribution is UNDEFINED, in arrival order. flushPendingEvents
     * relies on new events being appended at the end. Every read or change happens while holding
     * this list's monitor.
     */
    public final List<JSONObject> pendingEvents = new LinkedList<>();
    /**
     * UNDEFINED means no decision yet. It is the only value for which conditional events are
     * queued, and the only one the timeout replaces.
     */
    public AttributedResult attributedResult = AttributedResult.UNDEFINED;


    public PartnerManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PartnerManager getInstance() {
        if (instance == null) {
            instance = new PartnerManager();
        }
        return instance;
    }

    public void initialize(Context context, List<PartnerSDK> supportedPartnerSdks) {
        // A repeated call returns here even when it passes a different context or SDK list.
        if (initialized) {
            SdkLogger.debug("SolarEnginePartnerManager", "PartnerSDKs  has been initialized, should not initialize again");
            return;
        }

        try {

            this.contextRef = new WeakReference<>(context);

            // The persisted queue replaces the in-memory one. Clearing first keeps a retry after a
            // failed initialize from holding the cached events twice.
            List<JSONObject> cachedEvents = PendingEventCache.load(context);
            synchronized (pendingEvents) {
                pendingEvents.clear();
                pendingEvents.addAll(cachedEvents);
            }

            // Must follow the cache load, because when an attribution is already stored this call
            // flushes the queue immediately.
            checkCachedAttribution();
            // Runs after the first attribution check, so a flush made inside that check sees the
            // static adapters map as it was before these registrations.
            initPartnerSdks(context, supportedPartnerSdks);

            this.initialized = true;

        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEnginePartnerManager", "initialize PartnerSDKs", e);
        }}


    /**
     * Registrations go into the static adapters map keyed by SDK, so a repeated entry replaces its
     * earlier adapter. A partner left without an adapter later yields null from adapters.get,
     * which dispatchToAdapter logs and skips.
     */
    public final void initPartnerSdks(Context context, List<PartnerSDK> supportedPartnerSDKs) {
        for (PartnerSDK sdk : supportedPartnerSDKs) {
            String info = PartnerSDK.getPartnerInfo(sdk);
            // Only the SDK's own adapter is part of this project; other partners' SDKs are not.
            if (sdk == PartnerSDK.SOLAR_ENGINE) {
                adapters.put(sdk, new SolarEngineAdapter());
            } else {
                SdkLogger.debug("SolarEnginePartnerManager", "no adapter in this project for " + info);
            }
        }
    }


    /**
     * Reads the stored attribution synchronously. With none, it waits through a callback and a
     * timeout. Otherwise it parses and flushes, even when parsing leaves UNDEFINED, in which case
     * conditional events go straight back into the queue. Because the success callback calls this
     * method again, an attribution arriving after the timeout replaces UNKNOWN_TIMEOUT and flushes
     * the queue once more.
     */
    public final void checkCachedAttribution() {
        JSONObject attribution = SolarEngineApi.getInstance().getAttribution();
        if (attribution == null) {
            requestAttribution();
            scheduleAttributionTimeout();
        } else {
            parseAttribution(attribution);
            flushPendingEvents();
        }
    }

    /**
     * On success, checkCachedAttribution runs again and re-reads the attribution. If it is still
     * null, another callback and another timer are registered. On failure the result becomes OTHER
     * and the queued events are flushed, since the later timeout then does nothing.
     */
    public final void requestAttribution() {
        SdkCore.getInstance().getAttributionManager().addCallback(new AttributionManager.AttributionCallback() {
            @Override
            public void onAttribution(JSONObject attribution) {
                SdkLogger.debug("SolarEnginePartnerManager", "onAttributionSuccess");
                checkCachedAttribution();

            }

            @Override
            public void onFailure(int errorCode) {
                attributedResult = AttributedResult.OTHER;
                SdkLogger.debug("SolarEnginePartnerManager", "onAttributionFail, errorCode: " + errorCode);
                flushPendingEvents();
            }
        });

    }

    /**
     * Each call creates its own single-thread scheduler, which fires onAttributionTimeout once
     * after 4 seconds and then ends its thread.
     */
    public final void scheduleAttributionTimeout() {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(PartnerManager.this::onAttributionTimeout, 4, TimeUnit.SECONDS);
        scheduler.shutdown();
    }

    /**
     * Runs once on the scheduler thread. Only UNDEFINED is replaced, so an earlier parse or
     * failure wins. For example, a NORMAL result set at 2 seconds is left as is when this runs at
     * 4 seconds, and no second flush happens.
     */
    public final void onAttributionTimeout() {
        SdkLogger.debug("SolarEnginePartnerManager", "ScheduledExecutorService timeout, current attributedResult: " + attributedResult);
        if (attributedResult == AttributedResult.UNDEFINED) {
            attributedResult = AttributedResult.UNKNOWN_TIMEOUT;
            SdkLogger.debug("SolarEnginePartnerManager", "ScheduledExecutorService AttributedSDK.UNKNOWN_TIMEOUT");
            flushPendingEvents();
        }
    }


    /**
     * Maps channel_id to a result by exact string comparison: "514" gives
     * BYTEDANCE_RANGERS_APP_LOG, "-1" gives NORMAL, and any other value, including an empty
     * string, gives OTHER. A missing key or a null attribution gives UNDEFINED, which keeps
     * conditional events waiting.
     */
    public final void parseAttribution(JSONObject attribution) {

        if (attribution == null) {
            attributedResult = AttributedResult.UNDEFINED;
            SdkLogger.debug("SolarEnginePartnerManager", "_parse AttributeSDK,attribution is null");

        } else {
            if (attribution.has("channel_id")) {
                String channelId = attribution.optString("channel_id");
                SdkLogger.debug("SolarEnginePartnerManager", "_parse AttributeSDK,channel_id: " + channelId);
                if (Objects.equals(channelId, "514")) {
                    attributedResult = AttributedResult.BYTEDANCE_RANGERS_APP_LOG;
                } else if (Objects.equals(channelId, "-1")) {
                    attributedResult = AttributedResult.NORMAL;
                } else {
                    attributedResult = AttributedResult.OTHER;
                }
            } else {
                attributedResult = AttributedResult.UNDEFINED;
                SdkLogger.debug("SolarEnginePartnerManager", "_parse AttributeSDK,channel_id not exist");
            }
            SdkLogger.debug("SolarEnginePartnerManager", "_parse AttributeSDK, attributedSDK: " + attributedResult);
        }
    }


    /**
     * Takes a snapshot under the lock and dispatches outside it, then removes the snapshot's events
     * from the queue and the persisted cache; events queued again during the dispatch stay in both.
     * Events without a readable type field are logged, skipped, and still deleted with the rest.
     */
    public final void flushPendingEvents() {
        List<JSONObject> copy;
        // The lock is held only while taking the snapshot. Adapter callbacks then run unlocked,
        // and executeStrategy can append re-queued events meanwhile without waiting.
        synchronized (getInstance().pendingEvents) {
            copy = new ArrayList<>(pendingEvents);
        }

        for (JSONObject eventData : copy) {
            try {
                // The type travels as an int and is turned back into a PartnerEventType with
                // fromInt before dispatch.
                int eventTypeInt = eventData.getInt("SolarEngine_EventTypeName");
                PartnerEventType eventType = PartnerEventType.fromInt(eventTypeInt);
                dispatchEvent(eventType, eventData);
            } catch (JSONException e) {
                SdkLogger.error("SolarEnginePartnerManager", "_serialize PendingEventData error: " + e);
            }
        }

        SdkLogger.debug("SolarEnginePartnerManager", "_handle PendingEventData, will delete cached event data.");
        synchronized (getInstance().pendingEvents) {
            // Drops the head of the list that the snapshot covered. Example: a snapshot of 3, with
            // 2 events appended during dispatch, gives a list of 5; clearing the first 3 leaves
            // the 2 new ones. Math.min keeps the range valid if the list was shortened meanwhile.
            pendingEvents.subList(0, Math.min(copy.size(), pendingEvents.size())).clear();
            // Saving under the same lock keeps the persisted copy equal to the list just trimmed.
            PendingEventCache.save(contextRef.get(), pendingEvents);
        }

    }

    /**
     * Parses the event's per-partner strategy map and runs executeStrategy for each partner.
     * results records whether each partner got the event now, and canReported turns false as soon
     * as any strategy queued the event for later. Without a strategy key, no partner receives the
     * event and canReported stays true. Any exception is logged and ends this event's dispatch.
     */
    public final void dispatchEvent(PartnerEventType eventType, JSONObject eventData) {
        try {
            Map<PartnerSDK, Boolean> results = new HashMap<>();
            boolean canReported = true;
            if (eventData.has("SolarEngine_reporting_strategy")) {
                // The strategy value is itself a JSON string keyed by PartnerSDK names, and
                // partners absent from it get nothing. The entries come from a HashMap, so the
                // order in which partners are handled is not fixed.
                Map<PartnerSDK, Strategy> strategies = StrategyParser.parseStrategies(eventData.getString("SolarEngine_reporting_strategy"));
                for (Map.Entry<PartnerSDK, Strategy> entry : strategies.entrySet()) {
                    Pair<Boolean, Boolean> result = executeStrategy(entry.getKey(), entry.getValue(), eventType, eventData);
                    results.put(entry.getKey(), result.second);
                    if (!result.first) {
                        canReported = false;
                    }
                }
            } else {
                SdkLogger.error("SolarEnginePartnerManager", "strategy_key not found in eventData");
            }

            if (canReported) {
                // When no strategy queued the event, the SOLAR_ENGINE adapter is looked up from
                // the static map, and a missing one is logged.
                SolarEngineAdapter solarEngineSDKAdapter = null;
                Preconditions.checkArgument(adapters != null, "partnersMap is null");
                if (adapters != null) {
                    solarEngineSDKAdapter = (SolarEngineAdapter) adapters.get(PartnerSDK.SOLAR_ENGINE);
                } else {
                    SdkLogger.debug("SolarEnginePartnerManager", "partnersMap is null");

                    return;
                }

                if (solarEngineSDKAdapter == null) {
                    SdkLogger.error("SolarEnginePartnerManager", "SolarEngine adapter is null");
                }
            }

        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEnginePartnerManager", "_dispatchEvent exception : ", e);
        }
    }

    public static final Map<PartnerSDK, PartnerAdapter> adapters = new HashMap<>();

    /**
     * Needs a "properties_key" object; without it no callback runs. "customProperties_key" is
     * optional and defaults to an empty object. Each missing property becomes "" for text, -1 for
     * numbers and AdType.OTHER for the ad type. A present value that getInt or getString cannot
     * convert throws while the arguments are built, so the outer catch logs it and no callback is
     * made.
     */
    public final void dispatchToAdapter(PartnerAdapter adapter, PartnerEventType eventType, JSONObject eventData) {
        try {
            if (adapter == null) {
                SdkLogger.error("SolarEnginePartnerManager", "dispatchAdapters, adapter is null");
                return;
            }
            SdkLogger.debug("SolarEnginePartnerManager", "eventType: " + eventType.toString() + " adapter: " + adapter);
            if (eventData.has("properties_key")) {
                JSONObject properties = eventData.getJSONObject("properties_key");
                JSONObject customProperties = eventData.has("customProperties_key") ? eventData.getJSONObject("customProperties_key") : new JSONObject();
                // Event types are matched by their declaration order
                switch (eventType.ordinal()) {
                    case 0:
                        adapter.onAdShow(
                                properties.has("_ad_type") ? AdType.fromValue(properties.getInt("_ad_type")) : AdType.OTHER,
                                properties.has("_ad_position_type") ? properties.getString("_ad_position_type") : "",
                                properties.has("_ad_position") ? properties.getString("_ad_position") : "",
                                customProperties
                        );
                        break;
                    case 1:
                        adapter.onAdClick(
                                properties.has("_ad_type") ? AdType.fromValue(properties.getInt("_ad_type")) : AdType.OTHER,
                                properties.has("_ad_position_type") ? properties.getString("_ad_position_type") : "",
                                properties.has("_ad_position") ? properties.getString("_ad_position") : "",
                                customProperties
                        );
                        break;
                    case 2:
                        adapter.onAdComplete(
                                properties.has("_ad_type") ? AdType.fromValue(properties.getInt("_ad_type")) : AdType.OTHER,
                                properties.has("_ad_position_type") ? properties.getString("_ad_position_type") : "",
                                properties.has("_ad_position") ? properties.getString("_ad_position") : "",
                                properties.has("_result") ? properties.getString("_result") : "",
                                customProperties
                        );
                        break;
                    case 3:
                        // For example, properties {"_before_upgrade":3,"_after_upgrade":4} give
                        // onLevelUpgrade(3, -1, "", 4, customProperties), because the missing
                        // _get_exp and _method fall back to -1 and "".
                        adapter.onLevelUpgrade(
                                properties.has("_before_upgrade") ? properties.getInt("_before_upgrade") : -1,
                                properties.has("_get_exp") ? properties.getInt("_get_exp") : -1,
                                properties.has("_method") ? properties.getString("_method") : "",
                                properties.has("_after_upgrade") ? properties.getInt("_after_upgrade") : -1,
                                customProperties
                        );
                        break;
                    case 4:
                        adapter.onEctypeStart(
                                properties.has("_ectype_name") ? properties.getString("_ectype_name") : "",
                                customProperties
                        );
                        break;
                    case 5:
                        adapter.onEctypeFinish(
                                properties.has("_ectype_name") ? properties.getString("_ectype_name") : "",
                                properties.has("_result") ? properties.getString("_result") : "",
                                properties.has("_duration") ? properties.getInt("_duration") : -1,
                                customProperties
                        );
                        break;
                    case 6:
                        adapter.onCoinIncome(
                                properties.has("_coin_type") ? properties.getString("_coin_type") : "",
                                properties.has("_method") ? properties.getString("_method") : "",
                                properties.has("_coin_num") ? properties.getInt("_coin_num") : -1,
                                customProperties
                        );
                        break;
                    case 7:
                        adapter.onCoinSpend(
                                properties.has("_coin_type") ? properties.getString("_coin_type") : "",
                                properties.has("_method") ? properties.getString("_method") : "",
                                properties.has("_coin_num") ? properties.getInt("_coin_num") : -1,
                                customProperties
                        );
                        break;
                    case 8:
                        // The level comes first here, then the coin type and the remaining coin
                        // count.
                        adapter.onCoinBalance(
                                properties.has("_level") ? properties.getInt("_level") : -1,
                                properties.has("_coin_type") ? properties.getString("_coin_type") : "",
                                properties.has("_coin_left") ? properties.getInt("_coin_left") : -1,
                                customProperties
                        );
                        break;

                }
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEnginePartnerManager", "_dispatchAdapters exception ", e);
        }
    }

    /**
     * Returns a pair that dispatchEvent reads. first is false only when the event was put in the
     * pending queue, and second is true only when the event was handed to the partner's adapter
     * now. The attribution is read from the singleton. Ordinals without a case, unmatched
     * conditional results and any exception all end in (true, false).
     */
    public final Pair<Boolean, Boolean> executeStrategy(PartnerSDK partnerSdk, Strategy strategy, PartnerEventType eventType, JSONObject eventData) {

        try {
            AttributedResult currentResult = PartnerManager.getInstance().attributedResult;
            // Strategies are matched by their declaration order
            switch (strategy.ordinal()) {
                // Ordinal 0 forwards regardless of attribution. A partner without a registered
                // adapter still returns (true, true), since dispatchToAdapter only logs a null
                // adapter.
                case 0:
                    SdkLogger.debug("SolarEnginePartnerManager", "Event reported to " + eventType + " with ALL strategy.");
                    dispatchToAdapter(adapters.get(partnerSdk), eventType, eventData);
                    return new Pair<>(true, true);
                // Ordinal 1 never forwards to the partner and never queues.
                case 1:
                    return new Pair<>(true, false);
                // Ordinal 2 depends on attribution: it waits, skips, or forwards only to the
                // partner that matches the result.
                case 2:
                    SdkLogger.debug("SolarEnginePartnerManager", "Event conditionally reported to " + eventType);

                    if (currentResult == AttributedResult.UNDEFINED) {
                        SdkLogger.debug("SolarEnginePartnerManager", "Attribution result not available yet, adding event to pending queue");
                        // The event is queued and persisted at once so it survives until a flush.
                        // Returning first as false marks it not reportable in dispatchEvent.
                        synchronized (PartnerManager.getInstance().pendingEvents) {

                            PartnerManager.getInstance().pendingEvents.add(eventData);
                            PendingEventCache.save(PartnerManager.getInstance().contextRef.get(), PartnerManager.getInstance().pendingEvents);
                        }
                        return new Pair<>(false, false);
                    } else if (currentResult == AttributedResult.UNKNOWN_TIMEOUT ||
                            currentResult == AttributedResult.NORMAL ||
                            currentResult == AttributedResult.OTHER) {

                        // A result that rules the partners out (timeout, NORMAL or OTHER) skips
                        // forwarding but keeps the event reportable.
                        SdkLogger.debug("SolarEnginePartnerManager", "Not attributed to specified platform or timeout, reporting only to SE");
                        return new Pair<>(true, false);
                    } else if (currentResult == AttributedResult.BYTEDANCE_RANGERS_APP_LOG &&
                            partnerSdk == PartnerSDK.BYTEDANCE_RANGERS_APP_LOG) {
                        // Forwarding needs both the result and the partner to match. With result
                        // BYTEDANCE_RANGERS_APP_LOG, the BYTEDANCE_RANGERS_APP_LOG partner gets
                        // the event, while a SOLAR_ENGINE entry falls to the final branch, logs
                        // "result is unknown" and returns (true, false).
                        SdkLogger.debug("SolarEnginePartnerManager", "Attributed to ByteDance, reporting to both SE and ByteDance");
                        dispatchToAdapter(adapters.get(partnerSdk), eventType, eventData);
                        return new Pair<>(true, true);
                    } else if (currentResult == AttributedResult.DUMMY && partnerSdk == PartnerSDK.DUMMY) {
                        SdkLogger.debug("SolarEnginePartnerManager", "Attributed to Dummy, reporting to both SE and Dummy");
                        dispatchToAdapter(adapters.get(partnerSdk), eventType, eventData);
                        return new Pair<>(true, true);
                    } else {
                        SdkLogger.error("SolarEnginePartnerManager", "result is unknown");
                    }
                    break;
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEnginePartnerManager", "_executeStrategy exception : ", e);

        }

        return new Pair<>(true, false);
    }
}
