/*
 * Flow collector that emits each value by sending it into a SendChannel, so collecting into it
 * fills the channel.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowEmitterAdapter implements FlowCollector {

    public final SendChannel channel;

    public FlowEmitterAdapter(SendChannel channel) {
        this.channel = channel;
    }

    @Override
    public Object emit(Object value, Continuation cont) {
        Object result = channel.send(value, cont);
        // send returns the suspension marker when it cannot finish yet; that marker must reach the
        // caller unchanged, and any other outcome means the send completed, so emit reports Unit.
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
    }
}
