/*
 * Turns a list of stored events into the parts of a report request. Each event is first changed in
 * place by configEventData, which stamps the send time, may add a session id, and folds copies of
 * the inner and custom properties back in under "properties" and "custom_properties". After that,
 * buildBody copies the whole property object under its lock. If one event throws during the copy,
 * the error is logged and that event is left out of the array, so the body can hold fewer entries
 * than the input list.
 */
package report;

import android.os.SystemClock;

import com.reyun.solar.engine.report.SolarEngineEventTable;
import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.utils.SolarEngineUtils;
import com.reyun.solar.engine.utils.TrackerUtils;

import app.tracking.ReinstallChecker;
import app.util.JsonUtils;
import app.util.SdkLogger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No query params, headers from SolarEngineUtils.getRequestHeaders(), and one JSON object per event in the body.
 */
public class EventDecorator implements ReportDataBuilder {

    /**
     * When true, configEventData adds "_si" to each event except user-set events, and newBuilder
     * passes the flag on.
     */
    public final boolean sessionIdEnabled;

    public EventDecorator(boolean sessionIdEnabled) {
        this.sessionIdEnabled = sessionIdEnabled;
    }

    @Override
    public Map<String, String> buildParams(List<SolarEngineEventTable> events) {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> buildHeaders(List<SolarEngineEventTable> events) {
        return SolarEngineUtils.getRequestHeaders();
    }

    @Override
    public JSONArray buildBody(List<SolarEngineEventTable> events) {
        final JSONArray eventList = new JSONArray();
        for (SolarEngineEventTable eventTable : events) {
            try {
                long start = SystemClock.elapsedRealtime();
                // This must run before the copy below so the copied JSON already holds the send
                // time, the session id and the merged sub-objects; it catches its own exceptions,
                // so a failure there still lets the copy go ahead.
                configEventData(eventTable);
                JSONObject eventJson;
                // The copy is taken under the properties lock that writers hold, so it is not
                // changed mid-copy.
                synchronized (eventTable.getEvent().getPropertiesLock()) {
                    eventJson = JsonUtils.copy(eventTable.getEvent().getProperties());
                }
                eventList.put(eventJson);
                SdkLogger.debug("ReportDecorate", "decorateRequestBody: report count = " + eventTable.getReportCount() + " event = " + eventTable.getEvent() + " duration = " + (SystemClock.elapsedRealtime() - start) + "ms");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("ReportDecorate", "decorateRequestBody Error creating JSON object", e);
            }
        }
        SdkLogger.debug("ReportDecorate", "decorateRequestBody: total events = " + eventList.length() + " events = " + eventList.toString());
        return eventList;
    }

    @Override
    public ReportDataBuilder newBuilder() {
        // The flag is the only state, so a fresh instance is the same as this one.
        return new EventDecorator(sessionIdEnabled);
    }

    /**
     * Catches and logs every exception, so a failure part way leaves the event with whatever steps
     * had already run, for example "_si" set but the properties not merged.
     */
    public final void configEventData(SolarEngineEventTable eventTable) {
        try {
            TrackerUtils.stampSendTime(eventTable.getEvent());
            if (sessionIdEnabled && eventTable.getEvent().getEventType() != EventType.TRACK_EVENT_TYPE_USER_SET) {
                String sessionId = TrackerUtils.getSessionId(eventTable.getEvent());
                eventTable.getEvent().putProperty("_si", sessionId);
            }
            // Each sub-object is read under its own lock, and the two updateProperty calls run
            // only after both locks are released.
            JSONObject innerProperties = null;
            synchronized (eventTable.getEvent().getInnerPropertiesLock()) {
                JSONObject property = eventTable.getEvent().getInnerProperties();
                // A null or empty inner object leaves the event's existing "properties" entry as
                // it was.
                if (property != null && property.length() > 0) {
                    innerProperties = JsonUtils.copy(property);
                }
            }
            JSONObject customProperties = null;
            synchronized (eventTable.getEvent().getCustomPropertiesLock()) {
                JSONObject property = eventTable.getEvent().getCustomProperties();
                if (property != null && property.length() > 0) {
                    customProperties = JsonUtils.copy(property);
                    // The report count and install flag are added only when custom properties are
                    // non-empty, and they go on the object returned by JsonUtils.copy.
                    customProperties.put("solarEngine_report_count", eventTable.getReportCount());
                    customProperties.put("install_type", ReinstallChecker.getCommonInstallFlag());
                }
            }
            if (innerProperties != null) {
                eventTable.getEvent().updateProperty("properties", innerProperties);
            }
            if (customProperties != null) {
                eventTable.getEvent().updateProperty("custom_properties", customProperties);
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("ReportDecorate", "configReportEventData exception : ", e);
        }
    }
}
