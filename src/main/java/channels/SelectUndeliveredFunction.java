package channels;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.BufferedChannelKt;
import kotlinx.coroutines.internal.OnUndeliveredElementKt;
import kotlinx.coroutines.selects.SelectInstance;

public final class SelectUndeliveredFunction implements Function3 {
    public final BufferedChannel channel;
    public final Object element;

    /**
     * The third constructor argument is not stored.
     */
    public SelectUndeliveredFunction(Object element, BufferedChannel bufferedChannel, SelectInstance ignored) {
        this.element = element;
        this.channel = bufferedChannel;
    }

    @Override
    public final Object invoke(Object e, Object state, Object context) {
        // The cast fails unless the third argument is a CoroutineContext. The closed marker is
        // not an element, so it is not handed on.
        if (this.element != BufferedChannelKt.getCHANNEL_CLOSED()) {
            OnUndeliveredElementKt.callUndeliveredElement(this.channel.onUndeliveredElement, this.element, (CoroutineContext) context);
        }
        return Unit.INSTANCE;
    }
}
