package com.alipay.plus.webview.kit.log;

import android.util.Log;

/**
 * Stand-in for the webview kit's logger: writes through android.util.Log.
 */
public class AlipayLog {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** Log levels. */
    public enum c_2 {
        VERBOSE, INFO, ERROR
    }
}
