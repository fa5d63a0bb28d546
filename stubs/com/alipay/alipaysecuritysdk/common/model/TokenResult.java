package com.alipay.alipaysecuritysdk.common.model;

/**
 * Stand-in for the Alipay security SDK's token answer.
 */
public class TokenResult {
    public String apdidToken;
}
