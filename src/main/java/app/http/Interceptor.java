/*
 * A hook in a request chain; Chain.proceed passes a request on and returns its response.
 */
package app.http;

public interface Interceptor {
    Response intercept(Chain chain);

    interface Chain {
        Response proceed(Request request);

        Call call();

        Request request();
    }
}
