/*
 * Suspending iteration over a channel. hasNext takes a continuation, while next does not.
 */
package channels;

import kotlin.coroutines.Continuation;

public interface ChannelIterator {
    Object hasNext(Continuation continuation);

    Object next();
}
