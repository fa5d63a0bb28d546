/*
 * Cancels a receive channel once its consumer has stopped, and turns the consumer's failure, if
 * any, into the CancellationException that cancel accepts.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.ExceptionsKt;

public abstract class ChannelCancelHelper {

    public static final void cancelConsumer(ReceiveChannel consumer, Throwable t) {
        CancellationException cancellation;
        // A CancellationException passes as is; another failure goes to ExceptionsKt.CancellationException with a message;
        // null stays null.
        if (t != null) {
            if (t instanceof CancellationException) {
                cancellation = (CancellationException) t;
            } else {
                cancellation = null;
            }
            if (cancellation == null) {
                cancellation = ExceptionsKt.CancellationException("Channel was consumed, consumer had failed", t);
            }
        } else {
            cancellation = null;
        }
        // With no failure the channel gets null. DelegatingChannel.cancel, for one, then builds
        // its own JobCancellationException.
        consumer.cancel(cancellation);
    }
}
