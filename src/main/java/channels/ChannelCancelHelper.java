package channels;

import java.util.concurrent.CancellationException;

import mg.w0_2;

public abstract class ChannelCancelHelper {

    public static final void cancelConsumer(ReceiveChannel consumer, Throwable t) {
        CancellationException th;
        // A CancellationException passes as is; another failure goes to w0_2.a with a message;
        // null stays null.
        if (t != null) {
            if (t instanceof CancellationException) {
                th = (CancellationException) t;
            } else {
                th = null;
            }
            if (th == null) {
                th = w0_2.a("Channel was consumed, consumer had failed", t);
            }
        } else {
            th = null;
        }
        consumer.cancel(th);
    }
}
