package app.tracking;

import android.text.TextUtils;
import velvotor.AppSetIdManager;

/**
 * @hide
 */
public class AppSetIdDependency extends Dependency {

    /**
     * @hide
     *
     * @param name   String
     * @param target String
     * @param ready boolean
     */
    public AppSetIdDependency(String name, String target, boolean ready) {
        super(name, target, ready);
    }

    /**
     * @hide
     */
    @Override
    public void applyTo(TrackingEvent event) {
       // The value written is the app set ID from AppSetIdManager. A null or empty result leaves
       // the event unchanged.
       String appSetId = getAppSetId();
       if (!TextUtils.isEmpty(appSetId)) {
           event.updateProperty(getDependencyTarget(), appSetId);
       }
    }

    /**
     * @hide
     *
     * @return String
     */
    public String getAppSetId() {
        return AppSetIdManager.getInstance().getAppSetId();
    }
}
