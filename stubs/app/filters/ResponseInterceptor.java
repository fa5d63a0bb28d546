package app.filters;

/**
 * Stand-in for the webview container's response interceptor; does nothing.
 */
public class ResponseInterceptor {
}
