package com.alipay.alipaysecuritysdk.common.model;

/**
 * Stand-in for the Alipay security SDK's token callback.
 */
public interface InitResultListener {
    void onResult(Boolean success, TokenResult result, String msg);
}
