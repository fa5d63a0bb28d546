package solar.engine.api;

import model.DeepLinkInfo;

/**
 * Receives the result of parsing a deep link: code 0 with its info on success.
 */
public interface DeepLinkCallback {
    void onResult(int code, DeepLinkInfo info);
}
