/*
 * A coroutine whose end is tied to its channel. Normal completion closes the delegate without a
 * cause, and cancellation closes it with the failure.
 */
package channels;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public final class ChannelCoroutine extends DelegatingChannel implements ChannelHandle {
    public ChannelCoroutine(CoroutineContext context, Channel channel) {
        super(context, channel, true, true);
    }

    @Override
    public void onCancelled(Throwable th, boolean handled) {
        // When the delegate rejects the close and nobody handled the failure, the failure is
        // reported through the context's exception handler so it is not lost.
        if (!getDelegate().close(th) && !handled) {
            CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), th);
        }
    }

    @Override
    public void onCompleted(Object value) {
        onCompletedValue((Unit) value);
    }

    public void onCompletedValue(Unit value) {
        SendChannel.DefaultArgsHelper.closeDefaults(getDelegate(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
