/*
 * Receive side of a channel. receive and receiveOrNull take a continuation, poll does not, and
 * cancel ends consumption.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public interface ReceiveChannel {
    void cancel(CancellationException cancellationException);

    ChannelIterator iterator();

    Object receive(Continuation continuation);

    Object receiveOrNull(Continuation continuation);

    Object poll();
}
