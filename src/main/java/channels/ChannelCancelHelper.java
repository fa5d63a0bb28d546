package channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.ExceptionsKt;

public abstract class ChannelCancelHelper {

    public static final void cancelConsumer(ReceiveChannel consumer, Throwable t) {
        CancellationException th;
        // A CancellationException passes as is; another failure goes to ExceptionsKt.CancellationException with a message;
        // null stays null.
        if (t != null) {
            if (t instanceof CancellationException) {
                th = (CancellationException) t;
            } else {
                th = null;
            }
            if (th == null) {
                th = ExceptionsKt.CancellationException("Channel was consumed, consumer had failed", t);
            }
        } else {
            th = null;
        }
        consumer.cancel(th);
    }
}
