package app.http;

/**
 * The callback a POST request carries; the builders only hand it on.
 */
public interface RequestCallback {
}
