/*
 * Extracts the callback name from a scheme URI's query by scanning its key=value pairs for
 * "funcName".
 */
package app.jsbridge;

import app.util.JsonValidator;
import app.util.SdkLogger;

import java.net.URI;

public abstract class UrlUtil {

    public static String parseFuncName(String scheme) {
        String result = "";
        try {
            URI uri = new URI(scheme);
            String query = uri.getQuery();
            if (JsonValidator.isNotNull(query)) {
                String[] split = query.split("&");
                for (String item : split) {
                    String[] keyValue = item.split("=");
                    if (keyValue.length == 2) {
                        String key = keyValue[0];
                        if (key.equals("funcName")) {
                            result = keyValue[1];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.errorWithThrowable("UrlUtil", "analysisUrl err", e);
        }
        return result;
    }
}
