package channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.JobCancellationException;

/**
 * Coroutine exposing a channel by forwarding channel calls to delegate.
 */
public abstract class DelegatingChannel extends kotlinx.coroutines.a_2 implements Channel {
    public final Channel delegate;

    public DelegatingChannel(kotlin.coroutines.d context, Channel channel, boolean initParentJob, boolean active) {
        super(context, initParentJob, active);
        this.delegate = channel;
    }

    @Override
    public void L(Throwable th) {
        // The same exception built from th goes first to the delegate, then to J.
        CancellationException cancellation = kotlinx.coroutines.i_2.H0(this, th, null, 1, null);
        this.delegate.cancel(cancellation);
        J(cancellation);
    }

    /**
     * Returns this coroutine itself, not the delegate.
     */
    public final Channel asChannel() {
        return this;
    }

    public final Channel getDelegate() {
        return this.delegate;
    }

    @Override
    public final void cancel(CancellationException cancellationException) {
        if (m0()) {
            return;
        }
        // A null argument becomes a JobCancellationException whose job is this coroutine.
        L(cancellationException != null ? cancellationException : new JobCancellationException(kotlinx.coroutines.i_2.z(this), null, this));
    }

    @Override
    public Object send(Object obj, tf.c_2 continuation) {
        return this.delegate.send(obj, continuation);
    }

    @Override
    public Object receive(tf.c_2 continuation) {
        Object receive = this.delegate.receive(continuation);
        // The delegate's value is returned as is; e runs only after receive returns.
        uf.a_2.e();
        return receive;
    }

    @Override
    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object trySend(Object obj) {
        return this.delegate.trySend(obj);
    }

    @Override
    public Object receiveOrNull(tf.c_2 continuation) {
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
    public void invokeOnClose(cg.l_2 handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }
}
