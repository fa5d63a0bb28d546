/*
 * Lets Java code drive a kotlinx coroutine channel through the project's own Channel interface,
 * forwarding each call to the wrapped channel. Suspending members take the caller's Continuation
 * and return what the kotlinx call returns, which may be the coroutine suspension marker. Only
 * trySend goes through reflection, and its Method is looked up once when the class loads.
 */
package channels;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * A channels.Channel over a real kotlinx channel: each member forwards to the same-named
 * kotlinx one.
 */
public final class KotlinChannelAdapter implements Channel {
    // kotlinx's trySend has a mangled JVM name ("trySend-JP2dKIU") that Java cannot spell.
    private static final Method TRY_SEND;

    static {
        try {
            TRY_SEND = kotlinx.coroutines.channels.SendChannel.class.getMethod("trySend-JP2dKIU", Object.class);
        } catch (NoSuchMethodException e) {
            // Failing here aborts class initialisation, so the first use of the class throws
            // ExceptionInInitializerError and later uses throw NoClassDefFoundError.
            throw new IllegalStateException(e);
        }
    }

    public final kotlinx.coroutines.channels.Channel channel;

    public KotlinChannelAdapter(kotlinx.coroutines.channels.Channel channel) {
        this.channel = channel;
    }

    public kotlinx.coroutines.channels.Channel getChannel() {
        return channel;
    }

    @Override
    public boolean close(Throwable th) {
        return channel.close(th);
    }

    @Override
    public void invokeOnClose(Function1 handler) {
        channel.invokeOnClose(handler);
    }

    @Override
    public boolean isClosedForSend() {
        return channel.isClosedForSend();
    }

    @Override
    public Object send(Object e, Continuation continuation) {
        // Returns the suspension marker when the send has to wait; the continuation is resumed
        // once it completes.
        return channel.send(e, continuation);
    }

    @Override
    public Object trySend(Object e) {
        try {
            return TRY_SEND.invoke(channel, e);
        } catch (InvocationTargetException ex) {
            // Unwraps the reflection wrapper so callers see the channel's own exception; checked
            // exceptions and Errors are rewrapped in IllegalStateException.
            Throwable cause = ex.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void cancel(CancellationException cancellationException) {
        channel.cancel(cancellationException);
    }

    @Override
    public ChannelIterator iterator() {
        // One kotlinx iterator per call, shared by the returned wrapper; as in kotlinx, next is
        // only valid after hasNext has resumed with true.
        final kotlinx.coroutines.channels.ChannelIterator iterator = channel.iterator();
        return new ChannelIterator() {
            @Override
            public Object hasNext(Continuation continuation) {
                return iterator.hasNext(continuation);
            }

            @Override
            public Object next() {
                return iterator.next();
            }
        };
    }

    @Override
    public Object receive(Continuation continuation) {
        return channel.receive(continuation);
    }

    @Override
    public Object receiveOrNull(Continuation continuation) {
        return channel.receiveOrNull(continuation);
    }

    @Override
    public Object poll() {
        return channel.poll();
    }
}
