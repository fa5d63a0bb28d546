package channels;

import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;

/**
 * Binds one channel so a three-argument call builds a SelectUndeliveredFunction for the channel.
 */
public final class SelectRegisterFunction implements Function3 {
    public final BufferedChannel channel;

    public SelectRegisterFunction(BufferedChannel bufferedChannel) {
        this.channel = bufferedChannel;
    }

    @Override
    public final Object invoke(Object select, Object param, Object element) {
        return new SelectUndeliveredFunction(element, this.channel, null);
    }
}
