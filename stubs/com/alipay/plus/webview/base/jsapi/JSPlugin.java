package com.alipay.plus.webview.base.jsapi;

/**
 * Stand-in for the webview kit's plugin API: marks a class whose actions the page may call.
 */
public interface JSPlugin {
}
