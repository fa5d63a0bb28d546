/*
 * Logs a method call as one debug line. For example, logCall(tag, "setUser", new
 * LogParamsBuilder().put("id", 7).put("on", true)) logs "setUser(id=7, on=true)", and with no
 * builder it logs "setUser()".
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs a public API call as one debug line: method(k=v, ...).
 */
public abstract class DebugLog {

    public static void logCall(String tag, String method) {
        logCall(tag, method, null);
    }

    public static void logCall(String tag, String method, LogParamsBuilder params) {
        SdkLogger.debug(tag, method + "(" + (params == null ? "" : String.join(", ", params.entries)) + ")");
    }

    public static class LogParamsBuilder {
        public final List<String> entries = new ArrayList<>();

        public LogParamsBuilder put(String key, Object value) {
            // Uses string concatenation, so a null value prints as "null". Entries keep the order
            // of the put calls.
            entries.add(key + "=" + value);
            return this;
        }
    }
}
