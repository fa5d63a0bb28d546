/*
 * Callback that takes a content string and JSONObject, returning success.
 */
package app.json.handler;

import org.json.JSONObject;

public interface JsonHandler {
    boolean handle(String content, JSONObject jsonObject);
}
