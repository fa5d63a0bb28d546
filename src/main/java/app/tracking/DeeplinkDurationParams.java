/*
 * Adds deferred-deeplink data from the DeferredDeeplinkManager singleton to a tracking event. The
 * turl id is added as an inner property and the duration as a custom property.
 */
package app.tracking;

import android.text.TextUtils;

public class DeeplinkDurationParams extends Dependency {
    public DeeplinkDurationParams(String dependencyDomain, boolean isRegister) {
        super(dependencyDomain, "", isRegister);
    }

    @Override
    public void applyTo(TrackingEvent event) {
        String turlId = DeferredDeeplinkManager.getInstance().getTurlId();
        // The turl id is skipped when null or empty. The duration below is added on every call
        // either way.
        if (!TextUtils.isEmpty(turlId)) {
            event.putInnerProperty("_turl_id", turlId);
        }
        event.putCustomProperty("getDeferredDeeplinkDuration", DeferredDeeplinkManager.getInstance().getDuration());
    }
}
