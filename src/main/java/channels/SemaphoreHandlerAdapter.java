/*
 * Lets a cancellable continuation serve wherever a Waiter is expected. Each cancellation
 * registration, with its segment and index, is passed straight to the wrapped continuation.
 */
package channels;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.Waiter;
import kotlinx.coroutines.internal.Segment;

/**
 * Adapts a CancellableContinuationImpl handler to Waiter.
 */
public final class SemaphoreHandlerAdapter implements Waiter {
    public final CancellableContinuationImpl handler;

    public SemaphoreHandlerAdapter(CancellableContinuationImpl handler) {
        this.handler = handler;
    }

    @Override
    public void invokeOnCancellation(Segment node, int i) {
        this.handler.invokeOnCancellation(node, i);
    }
}
