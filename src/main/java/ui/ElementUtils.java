package ui;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

public abstract class ElementUtils {
    /**
     * The resource entry name of the view's id, "" for none.
     */
    public static String getElementId(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The view's text, else its content description, and its class's simple name.
     */
    public static Pair<String, String> getElementInfo(View view) {
        CharSequence content = view instanceof TextView ? ((TextView) view).getText() : null;
        if (content == null || content.length() == 0) {
            content = view.getContentDescription();
        }
        return new Pair<>(content == null ? "" : content.toString(), view.getClass().getSimpleName());
    }
}
