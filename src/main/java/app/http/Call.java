/*
 * A handle for one HTTP request that can run synchronously or asynchronously, or be cancelled.
 */
package app.http;

public interface Call extends Cloneable {
    void cancel();

    Response execute();

    Request request();

    void enqueue(Callback callback);

    boolean isCanceled();
}
