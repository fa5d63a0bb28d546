/*
 * Tracker that checks each event's dependencies, starts loading missing ones, and fills the
 * standard event properties plus name, log count and channel before finalizing the event. When
 * dependencies complete, EventCompleteCallback marks the event ready and calls the tracker's
 * onFinish. getType returns 1.
 */
package app.tracking;

import com.reyun.solar.engine.utils.TrackerUtils;

import app.util.DeviceInfo;
import app.util.JsonValidator;
import app.util.SdkLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 等待事件依赖就绪，并补充事件属性的 tracker
 */
public class SolarEngineTracker extends ReportingTracker {

    @Override
    public TrackingEvent trackEvent(TrackingEvent event) {
        if (event == null) {
            return null;
        }
        try {
            DependencyProxy dependency = event.getDependency();
            boolean ready = dependency == null || dependency.isAllReady();
            event.setReady(ready);
            // Property filling below runs whether or not dependencies are ready; readiness only
            // decides whether onFinish waits for the callback.
            if (!ready) {
                dependency.requestDependencies(event, new EventCompleteCallback(this, event));
            }

            TrackerUtils.fillEventProperties(SdkCore.getInstance().getAppContext(), event);

            event.updateProperty("_event_name", event.getEventName());
            event.putInnerProperty("_log_count", event.getLogCount());
            //更新传递到 log 详情中 渠道
            String sdkChannel = SdkCore.getInstance().getChannel();
            // Falls back to a channel read from the app manifest meta-data when the SDK has no
            // channel set.
            String channelUpdate = JsonValidator.isEmpty(sdkChannel) ? DeviceInfo.getMetaData(SdkCore.getInstance().getAppContext(), "UMENG_CHANNEL") : sdkChannel;
            event.putInnerProperty("_channel", channelUpdate);
            TrackerUtils.finalizeEvent(event);
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("SolarEngineTracker", "trackEvent error", e);
        }
        return event;
    }

    public static class EventCompleteCallback implements DependencyCallback {
        public final EventTracker tracker;
        public final TrackingEvent event;

        public EventCompleteCallback(EventTracker tracker, TrackingEvent event) {
            this.tracker = tracker;
            this.event = event;
        }

        @Override
        public void onDependenciesReady(ConcurrentHashMap contexts) {
            // Runs as dependencies complete; a call made while some are still pending does
            // nothing.
            if (event.getDependency().isAllReady()) {
                event.setReady(true);
                tracker.onFinish(event);
            }
        }
    }
    
    @Override
    public int getType() {
        return 1;
    }

}
