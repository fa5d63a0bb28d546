/*
 * Joins a coroutine to a channel. Send, receive, close and the other channel calls are forwarded
 * to a wrapped delegate, while cancellation is handled here and also cancels that delegate.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.JobCancellationException;

public abstract class DelegatingChannel extends AbstractCoroutine implements Channel {
    /**
     * Set once in the constructor. Every send, receive and close goes to it.
     */
    public final Channel delegate;

    public DelegatingChannel(CoroutineContext context, Channel channel, boolean initParentJob, boolean active) {
        // initParentJob and active go to AbstractCoroutine. ChannelCoroutine passes true for both,
        // so it attaches to its parent job and starts active.
        super(context, initParentJob, active);
        this.delegate = channel;
    }

    @Override
    public void cancelInternal(Throwable th) {
        // The same exception built from th goes first to the delegate, then to cancelCoroutine.
        CancellationException cancellation = toCancellationException(th, null);
        this.delegate.cancel(cancellation);
        cancelCoroutine(cancellation);
    }

    /**
     * Returns this object rather than the delegate, so callers still pass through the forwarding
     * and cancellation logic here.
     */
    public final Channel asChannel() {
        return this;
    }

    public final Channel getDelegate() {
        return this.delegate;
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        // A cancel after the job is already cancelled does nothing, so this method cancels the
        // delegate at most once.
        if (isCancelled()) {
            return;
        }
        // A null argument is replaced by a JobCancellationException naming this job, so
        // cancelInternal always receives a non-null cause.
        cancelInternal(cancellationException != null ? cancellationException : new JobCancellationException(cancellationExceptionMessage(), null, this));
    }

    @Override
    public Object send(Object element, Continuation continuation) {
        return this.delegate.send(element, continuation);
    }

    @Override
    public Object receive(Continuation continuation) {
        Object receive = this.delegate.receive(continuation);
        // The delegate's value is returned as is; getCOROUTINE_SUSPENDED runs only after receive
        // returns.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        return receive;
    }

    @Override
    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object trySend(Object element) {
        return this.delegate.trySend(element);
    }

    @Override
    public Object receiveOrNull(Continuation continuation) {
        return this.delegate.receiveOrNull(continuation);
    }

    @Override
    public Object poll() {
        return this.delegate.poll();
    }

    @Override
    public boolean close(Throwable th) {
        return this.delegate.close(th);
    }

    @Override
    public void invokeOnClose(Function1 handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }
}
