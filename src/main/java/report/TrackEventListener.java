/*
 * Reacts to callbacks for single events and for report batches, acting only on install and
 * impression events. For the install event it records progress in shared preferences, marks the
 * install_track and install_report dependencies ready, and schedules attribution refreshes. For
 * impressions it sends a log record with the event id, currency type and _ad_ecpm value. Report
 * errors are forwarded as log records naming the calling class and method.
 */
package report;

import android.text.TextUtils;

import com.reyun.solar.engine.tracker.EventType;
import com.reyun.solar.engine.utils.SharedPreferenceManager;

import app.util.JsonValidator;
import app.util.SdkLogger;

import java.util.List;

import app.tracking.LogReporter;
import app.tracking.SdkCore;
import app.tracking.TrackingEvent;

import org.json.JSONObject;

public class TrackEventListener implements ReportListener {

    /**
     * Defers the attribution refresh by 2000 ms. polling is false when an install batch is ready
     * and true when its report result arrives.
     */
    public static void updateReportState(boolean polling) {
        SdkCore.getInstance().getTimerManager().runDelayed(2000L, timerId -> SdkCore.getInstance().getAttributionManager().refresh(polling));
    }

    /**
     * If _ad_ecpm is absent, optDouble yields NaN, which org.json's put rejects with an exception,
     * so the returned object holds only _event_id and _currency_type. A null inner-properties
     * object throws at optString, leaving only _event_id.
     */
    public static JSONObject buildRecordMessage(TrackingEvent trackingEvent) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject innerProperties = trackingEvent.getInnerProperties();
            synchronized (trackingEvent.getInnerPropertiesLock()) {
                jsonObject.put("_event_id", trackingEvent.getEventId());
                jsonObject.put("_currency_type", innerProperties.optString("_currency_type", ""));
                jsonObject.put("_ad_ecpm", innerProperties.optDouble("_ad_ecpm"));
            }
            return jsonObject;
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineEventListener", "getRecordMessage exception : ", e);
            return jsonObject;
        }
    }

    @Override
    public void onEventReady(TrackingEvent trackingEvent) {
        if (trackingEvent == null) {
            return;
        }
        if (TextUtils.equals(trackingEvent.getEventType().getEventName(), EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName())) {
            try {
                // Only the first install event sets install_track and install_state 201. Later
                // ones leave the stored state, by then possibly 202 or 102, untouched, yet
                // markReady still runs for each one.
                if (!SharedPreferenceManager.getInstance().getBoolean("install_track", false)) {
                    SharedPreferenceManager.getInstance().putBoolean("install_track", true);
                    SharedPreferenceManager.getInstance().putInt("install_state", 201);
                }
                SdkCore.getInstance().getDependencyManager().markReady("install_track");
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("SolarEngineEventListener", "onEventTrack error for " + EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName(), e);
            }
        } else if (TextUtils.equals(trackingEvent.getEventType().getEventName(), EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getEventName())) {
            try {
                JSONObject recordMessage = buildRecordMessage(trackingEvent);
                LogReporter.create(20024).putString("record_msg", recordMessage.toString()).report();
            } catch (Exception e) {
                SdkLogger.errorWithThrowable("SolarEngineEventListener", "onEventTrack error for " + EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getEventName(), e);
            }
        }
    }

    @Override
    public void onBatchReady(List<TrackingEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        for (TrackingEvent event : events) {
            if (event == null) {
                continue;
            }
            if (TextUtils.equals(event.getEventType().getEventName(), EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName())) {
                long startTime = event.getTimestamp();
                // Elapsed time from the event's timestamp to now. For example, a timestamp of 1000
                // and a current time of 4000 give 3000, stored on the event as
                // send_event_duration.
                long eventSendDuration = System.currentTimeMillis() - startTime;
                try {
                    event.putCustomProperty("send_event_duration", eventSendDuration);
                } catch (Exception e) {
                    SdkLogger.errorWithThrowable("SolarEngineEventListener", "onEventReportStart error for " + EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName(), e);
                }
                // These steps run even if adding the duration failed, because only
                // putCustomProperty sits inside the try.
                SharedPreferenceManager.getInstance().putBoolean("install_send", true);
                updateReportState(false);
                // install_report becomes ready after 500 ms, while the non-polling attribution
                // refresh waits 2000 ms.
                SdkCore.getInstance().getDependencyManager().markReadyDelayed("install_report", 500L);
            } else if (TextUtils.equals(event.getEventType().getEventName(), EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getEventName())) {
                try {
                    JSONObject jsonObject = buildRecordMessage(event);
                    LogReporter.create(20025).putString("record_msg", jsonObject.toString()).report();
                } catch (Exception e) {
                    SdkLogger.errorWithThrowable("SolarEngineEventListener", "onEventReportStart error for " + EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getEventName(), e);
                }
            }
        }
    }

    @Override
    public void onReportResult(List<TrackingEvent> events, int status, String message) {
        if (events == null || events.isEmpty()) {
            return;
        }
        for (TrackingEvent event : events) {
            if (event == null) {
                continue;
            }
            if (TextUtils.equals(event.getEventType().getEventName(), EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName())) {
                try {
                    updateReportState(true);
                    // Status 0 stores 202 and any other status stores 102. The polling refresh is
                    // scheduled first, so a failing write does not cancel it.
                    SharedPreferenceManager.getInstance().putInt("install_state", status == 0 ? 202 : 102);
                } catch (Exception e) {
                    SdkLogger.errorWithThrowable("SolarEngineEventListener", "onEventReportEnd error for " + EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL.getEventName(), e);
                }
            }
        }
    }

    @Override
    public void onEventAdded(TrackingEvent trackingEvent) {
    }

    @Override
    public void onReportError(int code, String className, String methodName, String message, Exception exception) {
        // The message has the form errorMsg:<message>, with ,exception:<exception text> appended
        // when an exception is given. A null message becomes errorMsg:null.
        LogReporter reporter = LogReporter.create(code);
        String recordMsg = "errorMsg:" + message;
        if (JsonValidator.isNotNull(exception)) {
            recordMsg += ",exception:" + exception;
        }
        reporter.putString("record_msg", recordMsg);
        reporter.putString("class_name", className);
        reporter.putString("function_name", methodName);
        reporter.report();
    }
}
