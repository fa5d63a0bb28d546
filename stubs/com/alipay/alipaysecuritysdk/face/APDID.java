package com.alipay.alipaysecuritysdk.face;

import com.alipay.alipaysecuritysdk.common.model.InitResultListener;
import com.alipay.alipaysecuritysdk.common.model.TokenResult;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Alipay security SDK's device token: answers from a new thread with one random
 * token per process. A test's own call may make the next answer fail.
 */
public class APDID {
    private static final String TOKEN = UUID.randomUUID().toString();
    private static volatile boolean failNext;

    /** Test control: the next answer fails. */
    public static void failNextToken() {
        failNext = true;
    }

    public static void initToken(String appName, Map<String, String> params, final InitResultListener listener) {
        final boolean fail = failNext;
        failNext = false;
        new Thread(new Runnable() {
            public void run() {
                if (fail) {
                    listener.onResult(false, null, "token failed");
                    return;
                }
                TokenResult result = new TokenResult();
                result.apdidToken = TOKEN;
                listener.onResult(true, result, "");
            }
        }).start();
    }
}
