package channels;

import kotlinx.coroutines.channels.BufferedChannel;

public final class SelectUndeliveredFunction implements cg.q_2 {
    public final BufferedChannel channel;
    public final Object element;

    /**
     * The third constructor argument is not stored.
     */
    public SelectUndeliveredFunction(Object obj, BufferedChannel bufferedChannel, ug.a_2 ignored) {
        this.element = obj;
        this.channel = bufferedChannel;
    }

    @Override
    public final Object invoke(Object e, Object state, Object obj2) {
        // The casts fail unless the first argument is a Throwable and the third a
        // kotlin.coroutines.d.
        return BufferedChannel.c(this.element, this.channel, null, (Throwable) e, state, (kotlin.coroutines.d) obj2);
    }
}
