package com.alipay.alipaysecuritysdk.face;

import com.alipay.alipaysecuritysdk.common.exception.APSecException;

import java.util.UUID;

/**
 * Stand-in for the Alipay security SDK's device-risk code: one random opaque code per process. A
 * test's own call may make the next call throw.
 */
public class APDevSecInfo {
    private static final String CODE = UUID.randomUUID().toString().replace("-", "");
    private static volatile boolean failNext;

    /** Test control: the next call throws. */
    public static void failNextCode() {
        failNext = true;
    }

    public static String getDevSecInfo(String appName, int timeout) throws APSecException {
        if (failNext) {
            failNext = false;
            throw new APSecException(-1, "code failed");
        }
        return CODE;
    }
}
