/*
 * Picks one notch implementation for the device when the manager is built and uses it to answer
 * notch queries and enable display in the notch. The choice depends on the API level and, on 26
 * and 27, on the detected ROM; if none fits, impl is null and every call falls back to a no-notch
 * answer or does nothing. checkNotch packs what the implementation reports into a NotchResult and
 * hands it to the callback.
 */
package notch;

import android.app.Activity;
import android.os.Build;

import java.util.List;

import notchimpl.CutoutNotchSupport;
import notchimpl.VivoNotchSupport;
import notchimpl.HuaweiNotchSupport;
import notchimpl.XiaomiNotchSupport;
import notchimpl.OppoNotchSupport;
import rom.RomDetector;

public class NotchManager {
    /**
     * Created eagerly when the class loads, so createImpl runs then; the public constructor still
     * lets further instances be built.
     */
    public static final NotchManager instance = new NotchManager();

    public boolean displayInNotch = false;
    public final NotchSupport impl;

    public static NotchManager getInstance() {
        return instance;
    }

    public NotchManager() {
        impl = createImpl();
    }

    public void checkNotch(Activity activity, final NotchSupport.NotchCallback callback) {
        final NotchSupport.NotchResult result = new NotchSupport.NotchResult();
        // With no impl or when hasNotch is false, the callback runs at once with notched false and
        // notches null.
        if (impl != null && impl.hasNotch(activity)) {
            impl.detectNotch(activity, new NotchSupport.NotchListener() {
                @Override
                public void onResult(List notches) {
                    // A null or empty list counts as no notch; the callback runs inside the
                    // listener, so its thread and timing follow the implementation.
                    if (notches != null && notches.size() > 0) {
                        result.notched = true;
                        result.notches = notches;
                    }
                    callback.onComplete(result);
                }
            });
        } else {
            callback.onComplete(result);
        }
    }

    public final NotchSupport createImpl() {
        NotchSupport impl = null;
        // API 28 and up always gets CutoutNotchSupport; on 26 or 27 the ROM checks run in this
        // order, so a device matching both Huawei and Xiaomi gets HuaweiNotchSupport; below 26,
        // null.
        if (Build.VERSION.SDK_INT >= 28) {
            impl = new CutoutNotchSupport();
        } else if (Build.VERSION.SDK_INT >= 26) {
            if (RomDetector.isHuawei()) {
                impl = new HuaweiNotchSupport();
            } else if (RomDetector.isXiaomi()) {
                impl = new XiaomiNotchSupport();
            } else if (RomDetector.isOppo()) {
                impl = new OppoNotchSupport();
            } else if (RomDetector.isVivo()) {
                impl = new VivoNotchSupport();
            }
        }
        return impl;
    }

    public void enableNotchDisplay(Activity activity) {
        if (impl != null) {
            impl.setDisplayInNotch(activity);
        }
    }
}
