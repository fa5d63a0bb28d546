package com.alipay.alipaysecuritysdk.common.exception;

/**
 * Stand-in for the Alipay security SDK's error.
 */
public class APSecException extends Exception {
    private final int errorCode;

    public APSecException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
