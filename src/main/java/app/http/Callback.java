/*
 * Receives the outcome of Call.enqueue: an IOException on failure, or the response.
 */
package app.http;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response);
}
