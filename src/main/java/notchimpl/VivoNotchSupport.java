package notchimpl;

import android.app.Activity;

import app.ui.DensityUtils;
import notch.NotchSupport;

/**
 * Notch support of vivo devices, through the maker's android.util.FtFeature (reached by
 * reflection); the notch is 100 x 27 dp at the top centre.
 */
public class VivoNotchSupport implements NotchSupport {
    @Override
    public boolean hasNotch(Activity activity) {
        return Notches.vendorFlag("android.util.FtFeature", "isFeatureSupport", new Class<?>[]{int.class}, 0x20);
    }

    @Override
    public void detectNotch(Activity activity, NotchListener listener) {
        listener.onResult(Notches.topCentred(activity, DensityUtils.dp2px(100f), DensityUtils.dp2px(27f)));
    }

    /** The maker offers no switch for this. */
    @Override
    public void setDisplayInNotch(Activity activity) {
    }
}
