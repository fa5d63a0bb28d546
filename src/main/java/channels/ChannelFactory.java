/*
 * Builds channels from a capacity and an overflow policy. createWithDefaults fills defaults chosen
 * by a bit mask, createReal maps the special capacity constants to a kotlinx BufferedChannel or
 * ConflatedBufferedChannel, and create wraps the result in a KotlinChannelAdapter.
 */
package channels;

import static kotlinx.coroutines.channels.Channel.BUFFERED;
import static kotlinx.coroutines.channels.Channel.CONFLATED;
import static kotlinx.coroutines.channels.Channel.RENDEZVOUS;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.ConflatedBufferedChannel;

import kotlin.jvm.functions.Function1;

public abstract class ChannelFactory {

    /**
     * Each set bit of mask restores a default: 1 gives capacity 0, 2 gives SUSPEND, 4 a null
     * function1; e.g. mask = 3 keeps only function1.
     */
    public static Channel createWithDefaults(int capacity, BufferOverflow bufferOverflow, Function1 function1, int mask, Object marker) {
        if ((mask & 1) != 0) {
            capacity = 0;
        }
        if ((mask & 2) != 0) {
            bufferOverflow = BufferOverflow.SUSPEND;
        }
        if ((mask & 4) != 0) {
            function1 = null;
        }
        return create(capacity, bufferOverflow, function1);
    }

    public static final Channel create(int capacity, BufferOverflow bufferOverflow, Function1 function1) {
        // Callers get the local Channel type. The kotlinx channel stays reachable through the
        // adapter, which ChannelUtils.trySendValue relies on.
        return new KotlinChannelAdapter(createReal(capacity, bufferOverflow, function1));
    }

    public static final kotlinx.coroutines.channels.Channel createReal(int capacity, BufferOverflow bufferOverflow, Function1 function1) {
        // BUFFERED takes the default capacity when suspending; other overflow policies get a
        // ConflatedBufferedChannel of size 1.
        if (capacity == BUFFERED) {
            return bufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(Channel.companion.getDefaultCapacity(), function1) : new ConflatedBufferedChannel(1, bufferOverflow, function1);
        } else if (capacity == CONFLATED) {
            // CONFLATED is accepted only with SUSPEND and becomes a size-1 ConflatedBufferedChannel
            // dropping the oldest.
            if (bufferOverflow == BufferOverflow.SUSPEND) {
                return new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, function1);
            }
            throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
        } else if (capacity == RENDEZVOUS) {
            // RENDEZVOUS with SUSPEND gets a zero-size buffer. With any other policy it gets a
            // one-slot ConflatedBufferedChannel, the same shape as BUFFERED.
            return bufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(0, function1) : new ConflatedBufferedChannel(1, bufferOverflow, function1);
        } else if (capacity != Integer.MAX_VALUE) {
            // Any other capacity below Integer.MAX_VALUE is used as given. For example, 5 with
            // DROP_LATEST yields ConflatedBufferedChannel(5, DROP_LATEST), and 5 with SUSPEND
            // yields a BufferedChannel of 5.
            return bufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity, function1) : new ConflatedBufferedChannel(capacity, bufferOverflow, function1);
        } else {
            // Integer.MAX_VALUE is kotlinx's unlimited capacity, so bufferOverflow is not
            // consulted here.
            return new BufferedChannel(Integer.MAX_VALUE, function1);
        }
    }
}
