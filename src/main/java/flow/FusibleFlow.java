/*
 * Flow that can be fused with a context, buffer capacity and overflow policy, plus a helper that
 * fills defaulted arguments before calling fuse.
 */
package flow;

import static kotlinx.coroutines.channels.Channel.OPTIONAL_CHANNEL;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface FusibleFlow extends Flow {

    Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    abstract class FusibleFlowDefaults {
        // Each bit set in the mask replaces the matching argument by its default value
        public static Flow fuseWithDefaults(FusibleFlow flow, CoroutineContext context, int capacity,
                                            BufferOverflow onBufferOverflow, int mask, Object marker) {
            // A non-null marker means a super call, which cannot take default arguments here, so
            // it fails.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // For example mask 5 (bits 1 and 4) calls fuse(EmptyCoroutineContext, capacity,
            // SUSPEND), keeping the given capacity.
            return flow.fuse((mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? OPTIONAL_CHANNEL : capacity,
                    (mask & 4) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
        }
    }
}
