package com.reyun.plugin.oaid;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the optional OAID plug-in (a device-id service), found by the SDK through
 * reflection. It answers on its own thread: doGetFailed unless a test or example has set an
 * OAID with setOaid, then doGetSuccess with it. It counts the requests it received.
 */
public class GetOaidManager {
    private static final GetOaidManager INSTANCE = new GetOaidManager();
    private volatile String oaid;
    /** doGetOaid calls received. */
    public final AtomicInteger requests = new AtomicInteger();

    public static GetOaidManager getInstance() {
        return INSTANCE;
    }

    /** The OAID the device's provider gives; null for none. */
    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void doGetOaid(Context context, OaidResultCallback callback) {
        requests.incrementAndGet();
        final String current = oaid;
        new Thread(() -> {
            if (current == null) {
                callback.doGetFailed("no OAID provider");
            } else {
                callback.doGetSuccess(new OaidResult(current));
            }
        }, "oaid-plugin").start();
    }
}
