/*
 * Joins the items into one string with the separator character between each pair of neighbours; an
 * empty list gives an empty string.
 */
package app.text;

import java.util.List;

public abstract class StringUtils {
    public static String join(List<String> items, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }
}
