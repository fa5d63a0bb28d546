package com.alipay.ams.component.j1;

/**
 * A popup's mode: which popup Activity shows it.
 */
public enum b_2 {
    UNSPECIFIED, PORTRAIT_FULL, LANDSCAPE_HALF
}
