package app.network;

import com.reyun.solar.engine.network.Request;

import java.util.function.Predicate;

/**
 * Holds the SDK's request queues: a default one for single requests, and the event-upload,
 * log-upload and remote-config queues.
 */
public class ExecutorProvider {
    private static final ExecutorProvider INSTANCE = new ExecutorProvider();
    private static final RequestSender EVENTS = new RequestSender("event");
    private static final RequestSender LOGS = new RequestSender("log");
    private static final RequestSender CONFIG = new RequestSender("config");

    public final RequestSender sender = new RequestSender("default");

    public static ExecutorProvider getInstance() {
        return INSTANCE;
    }

    public void execute(Request<?> request) {
        sender.send(request);
    }

    /**
     * Cancels the default queue's queued or running requests that the filter matches.
     */
    public void cancelByFilter(Predicate<Request<?>> filter) {
        sender.cancelByFilter(filter);
    }

    public static RequestSender eventRequestSender() {
        return EVENTS;
    }

    public static RequestSender logRequestSender() {
        return LOGS;
    }

    public static RequestSender configRequestSender() {
        return CONFIG;
    }
}
