package notchimpl;

import android.app.Activity;
import android.graphics.Rect;

import java.util.Collections;

import notch.NotchSupport;

/**
 * Notch support of OPPO devices, through the maker's system feature and the
 * "ro.oppo.screen.heteromorphism" property ("left,top:right,bottom").
 */
public class OppoNotchSupport implements NotchSupport {
    @Override
    public boolean hasNotch(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public void detectNotch(Activity activity, NotchListener listener) {
        String[] points = Notches.systemProperty("ro.oppo.screen.heteromorphism").split("[,:]");
        try {
            listener.onResult(Collections.singletonList(new Rect(Integer.parseInt(points[0].trim()),
                    Integer.parseInt(points[1].trim()), Integer.parseInt(points[2].trim()), Integer.parseInt(points[3].trim()))));
        } catch (RuntimeException e) {
            listener.onResult(Notches.none());
        }
    }

    /** The maker offers no switch for this. */
    @Override
    public void setDisplayInNotch(Activity activity) {
    }
}
