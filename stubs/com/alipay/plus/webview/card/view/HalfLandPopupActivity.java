package com.alipay.plus.webview.card.view;

import android.app.Activity;

/**
 * Stand-in for the webview kit's popup Activity of the same name; shows nothing.
 */
public class HalfLandPopupActivity extends Activity {
}
