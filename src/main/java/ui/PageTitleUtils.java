package ui;

import android.app.Activity;

/**
 * The title of an Activity as a string, empty when it has none.
 */
public abstract class PageTitleUtils {
    public static String getPageTitle(Activity activity) {
        CharSequence title = activity.getTitle();
        return title == null ? "" : title.toString();
    }
}
