/*
 * Send side of a channel, plus a helper that applies the default argument of close.
 */
package channels;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface SendChannel {

    public static abstract class DefaultArgsHelper {
        public static boolean closeDefaults(SendChannel channel, Throwable th, int mask, Object marker) {
            // A non-null marker throws. Otherwise mask bit 1 discards the given cause, so
            // closeDefaults(ch, e, 1, null) closes with null, as ChannelCoroutine does.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            } else if ((mask & 1) != 0) {
                th = null;
            }
            return channel.close(th);
        }
    }

    boolean close(Throwable th);

    void invokeOnClose(Function1 handler);

    boolean isClosedForSend();

    Object send(Object e, Continuation continuation);

    Object trySend(Object e);
}
