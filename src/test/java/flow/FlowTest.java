/*
 * Checks small coroutine flow pieces, calling each from Java with an empty continuation. They are
 * a scoped collect that returns its block's result, a scope that ignores a child's
 * ChildCancelledException but cancels on other child failures, and an emitter that sends each
 * value to a channel. The rest are the default-argument entry of FusibleFlow.fuse and an abort
 * check that swallows an AbortFlowException only for its own owner.
 */
package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import kotlinx.coroutines.flow.internal.ChildCancelledException;
import org.junit.Test;

public class FlowTest {
    @Test
    public void collectScopedReturnsTheBlocksResult() {
        // The block receives a scope and a continuation, and its return value passes straight
        // through.
        assertEquals("r", ScopeRunner.collectScoped((s, c) -> "r", EmptyContinuation.INSTANCE));
    }

    @Test
    public void childCancelSafeCollector() {
        ChildCancelSafeCollector scope = new ChildCancelSafeCollector(EmptyCoroutineContext.INSTANCE, EmptyContinuation.INSTANCE);
        // childCancelled returns true for a ChildCancelledException and leaves the scope running.
        assertTrue(scope.childCancelled(new ChildCancelledException()));
        assertFalse(scope.isCancelled());
        // Any other exception cancels the scope itself.
        scope.childCancelled(new IllegalStateException("child failed"));
        assertTrue(scope.isCancelled());
    }

    @Test
    public void emitterSendsToTheChannel() {
        // Capacity 1 leaves room for one element, so emit does not suspend and returns Unit.
        BufferedChannel channel = new BufferedChannel(1, null);
        assertEquals(Unit.INSTANCE, new FlowEmitterAdapter(channel).emit("v", EmptyContinuation.INSTANCE));
        assertEquals("v", channel.poll());
    }

    @Test
    public void fuseDefaults() {
        Object[] got = new Object[3];
        FusibleFlow flow = new FusibleFlow() {
            public Flow fuse(CoroutineContext context, int capacity, BufferOverflow overflow) {
                got[0] = context;
                got[1] = capacity;
                got[2] = overflow;
                return this;
            }

            public Object collect(FlowCollector collector, Continuation cont) {
                return Unit.INSTANCE;
            }
        };
        CoroutineContext io = Dispatchers.getIO();
        // Mask 1 replaces the given context with EmptyCoroutineContext, while capacity 8 passes
        // through.
        FusibleFlow.FusibleFlowDefaults.fuseWithDefaults(flow, io, 8, BufferOverflow.DROP_LATEST, 1, null);
        assertEquals(EmptyCoroutineContext.INSTANCE, got[0]);
        assertEquals(8, got[1]);
        // Mask 2 keeps the given context and replaces the capacity with -3, while the overflow
        // stays DROP_LATEST.
        FusibleFlow.FusibleFlowDefaults.fuseWithDefaults(flow, io, 8, BufferOverflow.DROP_LATEST, 2, null);
        assertSame(io, got[0]);
        assertEquals(-3, got[1]);
        assertEquals(BufferOverflow.DROP_LATEST, got[2]);
        // Mask 4 replaces the overflow with SUSPEND.
        FusibleFlow.FusibleFlowDefaults.fuseWithDefaults(flow, io, 8, BufferOverflow.DROP_LATEST, 4, null);
        assertEquals(BufferOverflow.SUSPEND, got[2]);
        try {
            // A non-null last argument is refused with UnsupportedOperationException.
            FusibleFlow.FusibleFlowDefaults.fuseWithDefaults(flow, io, 8, BufferOverflow.SUSPEND, 0, new Object());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void abortIsAbsorbedOnlyByItsOwner() {
        Object owner = new Object();
        // An exception whose owner is the given owner is absorbed, so the call returns normally.
        AbortFlowUtil.checkAbortFlow(new AbortFlowException(owner), owner);
        AbortFlowException other = new AbortFlowException(new Object());
        try {
            // An exception with another owner is rethrown as the same instance.
            AbortFlowUtil.checkAbortFlow(other, owner);
            fail();
        } catch (AbortFlowException e) {
            assertSame(other, e);
        }
    }
}
