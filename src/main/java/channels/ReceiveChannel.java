package channels;

import java.util.concurrent.CancellationException;

/**
 * receive and receiveOrNull take a continuation; poll takes none.
 */
public interface ReceiveChannel {
    void cancel(CancellationException cancellationException);

    ChannelIterator iterator();

    Object receive(tf.c_2 continuation);

    Object receiveOrNull(tf.c_2 continuation);

    Object poll();
}
