package com.alipay.ams.component.display;

/**
 * How a card is shown: inline in a view, or in a popup Activity.
 */
public enum DisplayMode {
    CARD_VIEW, POPUP
}
