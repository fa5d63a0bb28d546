/*
 * Notch support through Huawei framework classes reached by reflection, so the class loads on any
 * device. hasNotch and detectNotch call static methods of HwNotchSizeUtil, and any reflective
 * failure is treated as no notch.
 */
package notchimpl;

import android.app.Activity;
import android.view.WindowManager;

import notch.NotchSupport;

/**
 * Notch support of Huawei and Honor devices, through the maker's HwNotchSizeUtil and
 * LayoutParamsEx (reached by reflection).
 */
public class HuaweiNotchSupport implements NotchSupport {
    public static final String NOTCH_UTIL = "com.huawei.android.util.HwNotchSizeUtil";

    @Override
    public boolean hasNotch(Activity activity) {
        return Notches.vendorFlag(NOTCH_UTIL, "hasNotchInScreen", new Class<?>[0]);
    }

    @Override
    public void detectNotch(Activity activity, NotchListener listener) {
        try {
            // The returned array is read as width then height, which topCentred turns into one
            // rectangle centred at the top of the display.
            int[] size = (int[]) Class.forName(NOTCH_UTIL).getMethod("getNotchSize").invoke(null);
            listener.onResult(Notches.topCentred(activity, size[0], size[1]));
        } catch (Throwable e) {
            listener.onResult(Notches.none());
        }
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        try {
            Class<?> ex = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object params = ex.getConstructor(WindowManager.LayoutParams.class).newInstance(lp);
            // The flag is added through a LayoutParamsEx built around lp, and lp is then set back
            // on the window; if any reflective step throws, setAttributes is never called.
            ex.getMethod("addHwFlags", int.class).invoke(params, 0x00010000);
            activity.getWindow().setAttributes(lp);
        } catch (Throwable ignored) {
            // not a Huawei framework
        }
    }
}
