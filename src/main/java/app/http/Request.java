package app.http;

/**
 * The request that a Call carries; Call, Callback and Interceptor use it only as a type.
 */
public class Request {
}
