package app.tracking;

import android.text.TextUtils;
import velvotor.AppSetIdManager;

/**
 * @hide
 */
public class UserAgentDependency extends Dependency {

    /**
     * @hide
     *
     * @param name   String
     * @param target String
     * @param ready boolean
     */
    public UserAgentDependency(String name, String target, boolean ready) {
        super(name, target, ready);
    }

    /**
     * @hide
     */
    @Override
    public void applyTo(TrackingEvent event) {
       // The value written is the app set ID from AppSetIdManager. A null or empty result leaves
       // the event unchanged.
       String ua = getUserAgent();
       if (!TextUtils.isEmpty(ua)) {
           event.updateProperty(getDependencyTarget(), ua);
       }
    }

    /**
     * @hide
     *
     * @return String
     */
    public String getUserAgent() {
        String id = AppSetIdManager.getInstance().getAppSetId();
        return id;
    }
}
