package com.alipay.ams.component.display;

/**
 * A popup's mode: which popup Activity shows it.
 */
public enum PopupMode {
    UNSPECIFIED, PORTRAIT_FULL, LANDSCAPE_HALF
}
