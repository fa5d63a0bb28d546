package ui;

import android.app.Activity;

/**
 * Not qr.penalty.PageTitleUtils.
 */
public abstract class PageTitleUtils {
    public static String getPageTitle(Activity activity) {
        CharSequence title = activity.getTitle();
        return title == null ? "" : title.toString();
    }
}
