package com.alipay.alipaysecuritysdk.face;

import android.content.Context;

import com.alipay.alipaysecuritysdk.common.config.Configuration;

/**
 * Stand-in for the Alipay security SDK's entry (a device service, not rebuilt): keeps what it is
 * set up with. A test's own call may make the next init throw.
 */
public class APSecuritySdk {
    public static int a = 1;
    private static final APSecuritySdk INSTANCE = new APSecuritySdk();
    private static volatile boolean failNextInit;

    public volatile Configuration configuration;
    public volatile Context context;
    public volatile String appName;
    public volatile String secretKey;

    public static APSecuritySdk getInstance() {
        return INSTANCE;
    }

    /** Test control: the next init throws. */
    public static void failNextInit() {
        failNextInit = true;
    }

    public APSecuritySdk configuration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void init(Context context, String appName, String secretKey) {
        if (failNextInit) {
            failNextInit = false;
            throw new IllegalStateException("security sdk init failed");
        }
        this.context = context;
        this.appName = appName;
        this.secretKey = secretKey;
    }
}
