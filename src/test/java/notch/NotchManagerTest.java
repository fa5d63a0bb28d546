/*
 * Checks NotchManager, which chooses a NotchSupport implementation for the device and reports
 * notch areas through a callback. At the test's real API level it reports no notch and can set the
 * short-edges cutout mode. With SDK_INT forced to 27, the constructor picks an implementation from
 * the manufacturer string, and impl stays null when none matches.
 */
package notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import notchimpl.VivoNotchSupport;
import notchimpl.HuaweiNotchSupport;
import notchimpl.XiaomiNotchSupport;
import notchimpl.OppoNotchSupport;

@RunWith(RobolectricTestRunner.class)
public class NotchManagerTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Written by the callback; check() reads it right after checkNotch, so the callback must run
     * before checkNotch returns.
     */
    NotchSupport.NotchResult result;

    NotchSupport.NotchResult check(NotchManager manager) {
        // Reset first so that a callback which never fires shows up as null.
        result = null;
        manager.checkNotch(activity, new NotchSupport.NotchCallback() {
            @Override
            public void onComplete(NotchSupport.NotchResult r) {
                result = r;
            }
        });
        return result;
    }

    static void sdk27() {
        NotchManager.getInstance(); // the shared instance keeps the test's real API level
        // SDK_INT is a final field, so it is written by reflection; the change lasts until
        // restoreSdk.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
    }

    @After
    public void restoreSdk() {
        // Puts SDK_INT back to 35 so later tests do not run as API 27.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void cutoutWithoutNotch() {
        NotchSupport.NotchResult r = check(NotchManager.getInstance());
        // No notch means notches is null, not an empty list.
        assertFalse(r.notched);
        assertNull(r.notches);
        // enableNotchDisplay sets the window's cutout mode to short edges.
        NotchManager.getInstance().enableNotchDisplay(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void oppoNotchOnApi27() {
        sdk27();
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // With the feature flag on, the property value 324,0:756,80 is read as one notch from
        // (324, 0) to (756, 80).
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "324,0:756,80");

        // The manager is built after the manufacturer and SDK_INT are set because its
        // implementation is chosen in the constructor.
        NotchManager manager = new NotchManager();
        assertTrue(manager.impl instanceof OppoNotchSupport);
        NotchSupport.NotchResult r = check(manager);
        assertTrue(r.notched);
        assertEquals(List.of(new Rect(324, 0, 756, 80)), r.notches);
    }

    @Test
    public void api27PicksTheMakersImplementation() {
        sdk27();
        // Matching ignores case, and two different manufacturer strings share one implementation.
        Object[][] makers = {{"HUAWEI", HuaweiNotchSupport.class}, {"honor", HuaweiNotchSupport.class},
                {"Xiaomi", XiaomiNotchSupport.class}, {"oppo", OppoNotchSupport.class}, {"vivo", VivoNotchSupport.class}};
        for (Object[] maker : makers) {
            ShadowBuild.setManufacturer((String) maker[0]);
            assertEquals(maker[1], new NotchManager().impl.getClass());
        }
        ShadowBuild.setManufacturer("Other");
        // An unknown manufacturer leaves impl null.
        assertNull(new NotchManager().impl);
        // the maker's own classes are missing here, so no notch is found
        for (String maker : new String[]{"HUAWEI", "vivo", "Xiaomi"}) {
            ShadowBuild.setManufacturer(maker);
            // Each of these still completes the callback, with notched false.
            assertFalse(check(new NotchManager()).notched);
        }
    }
}
