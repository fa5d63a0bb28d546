/*
 * Covers the Java-facing channel layer over kotlinx.coroutines. ChannelFactory picks a channel
 * kind from capacity and overflow policy, and KotlinChannelAdapter forwards calls to the
 * BufferedChannel it wraps. ChannelCoroutine closes its channel when the coroutine completes or is
 * cancelled, and ChannelUtils plus the select and semaphore adapters connect to kotlinx internals.
 * Suspending calls get EmptyContinuation and are used only where they can complete at once, so
 * their results come back directly. A successful trySend shows up as Unit.INSTANCE, a closed
 * channel as ChannelResult.Closed.
 */
package channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import flow.EmptyContinuation;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.JobCancellationException;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.BufferedChannelKt;
import kotlinx.coroutines.channels.ChannelResult;
import kotlinx.coroutines.internal.Segment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private static final BufferOverflow SUSPEND = BufferOverflow.SUSPEND;
    private static final BufferOverflow DROP_OLDEST = BufferOverflow.DROP_OLDEST;
    /**
     * Elements handed to the record callback, which several tests install as onUndeliveredElement.
     */
    private final List<Object> undelivered = new ArrayList<>();
    private final Function1 record = e -> {
        undelivered.add(e);
        return Unit.INSTANCE;
    };

    /** Sends 1..n with trySend; returns how many were taken. */
    private static int fill(Channel ch, int n) {
        int taken = 0;
        for (int i = 1; i <= n; i++) {
            // Any result other than Unit.INSTANCE counts as refused.
            if (ch.trySend(i) == Unit.INSTANCE) taken++;
        }
        return taken;
    }

    @Test
    public void adapterReachesTheRealChannel() {
        Channel ch = ChannelFactory.create(4, SUSPEND, null);
        assertTrue(((KotlinChannelAdapter) ch).getChannel() instanceof BufferedChannel);
        // The buffer has room, so send completes without suspending and returns Unit directly.
        assertEquals(Unit.INSTANCE, ch.send("a", EmptyContinuation.INSTANCE));
        assertEquals(Unit.INSTANCE, ch.trySend("b"));
        assertEquals("a", ch.receive(EmptyContinuation.INSTANCE));
        ChannelIterator it = ch.iterator();
        // hasNext comes back as a boxed Boolean at once because an element is already buffered.
        assertEquals(true, it.hasNext(EmptyContinuation.INSTANCE));
        assertEquals("b", it.next());
        ch.trySend("c");
        assertEquals("c", ch.receiveOrNull(EmptyContinuation.INSTANCE));
        // poll gives null on an empty open channel.
        assertNull(ch.poll());
        List<Throwable> closed = new ArrayList<>();
        ch.invokeOnClose(t -> {
            closed.add((Throwable) t);
            return Unit.INSTANCE;
        });
        // The first close returns true and runs the close handler at once.
        assertTrue(ch.close(null));
        assertTrue(ch.isClosedForSend());
        assertEquals(1, closed.size());
        assertTrue(ch.trySend("d") instanceof ChannelResult.Closed);
    }

    @Test
    public void factoryBranches() {
        // -2 asks for the default buffer; with SUSPEND it accepts 64 of 100 elements, so the
        // default capacity is 64.
        assertEquals(64, fill(ChannelFactory.create(-2, SUSPEND, null), 100));
        // The default buffer with DROP_OLDEST keeps a single element: all 3 sends succeed and only
        // the last, 3, is left.
        Channel dropping = ChannelFactory.create(-2, DROP_OLDEST, null);
        assertEquals(3, fill(dropping, 3));
        assertEquals(3, dropping.poll());
        // -1 is conflated: both sends succeed and only the latest, 2, remains.
        Channel conflated = ChannelFactory.create(-1, SUSPEND, null);
        assertEquals(2, fill(conflated, 2));
        assertEquals(2, conflated.poll());
        try {
            // A conflated channel cannot drop the newest element, so this pairing is rejected.
            ChannelFactory.create(-1, BufferOverflow.DROP_LATEST, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Capacity 0 with SUSPEND is a rendezvous channel; trySend with no waiting receiver fails.
        assertEquals(0, fill(ChannelFactory.create(0, SUSPEND, null), 1));
        // Capacity 0 with DROP_LATEST still buffers one element: both sends succeed, the second is
        // dropped, and 1 remains.
        Channel latest = ChannelFactory.create(0, BufferOverflow.DROP_LATEST, null);
        assertEquals(2, fill(latest, 2));
        assertEquals(1, latest.poll());
        assertEquals(2, fill(ChannelFactory.create(2, SUSPEND, null), 3));
        // Capacity 2 with DROP_OLDEST: sends 1, 2 and 3 all succeed, 1 is evicted, so poll gives
        // 2.
        Channel oldest = ChannelFactory.create(2, DROP_OLDEST, null);
        assertEquals(3, fill(oldest, 3));
        assertEquals(2, oldest.poll());
        // Integer.MAX_VALUE means unlimited, so every send succeeds.
        assertEquals(1000, fill(ChannelFactory.create(Integer.MAX_VALUE, SUSPEND, null), 1000));
    }

    /**
     * A set bit in the mask makes createWithDefaults ignore the matching argument, so below
     * capacity 5 acts as 0 and DROP_OLDEST acts as SUSPEND.
     */
    @Test
    public void defaultMaskBits() {
        // bit 1: capacity 0 (rendezvous)
        assertEquals(0, fill(ChannelFactory.createWithDefaults(5, SUSPEND, null, 1, null), 1));
        // bit 2: SUSPEND instead of dropping
        assertEquals(1, fill(ChannelFactory.createWithDefaults(1, DROP_OLDEST, null, 2, null), 2));
        // bit 4: no onUndeliveredElement
        Channel ch = ChannelFactory.createWithDefaults(1, SUSPEND, record, 4, null);
        ch.trySend("x");
        // Cancelling a channel that still holds x would hand x to onUndeliveredElement, but bit 4
        // removed the callback.
        ch.cancel(null);
        assertTrue(undelivered.isEmpty());
        Channel kept = ChannelFactory.createWithDefaults(1, SUSPEND, record, 0, null);
        kept.trySend("x");
        kept.cancel(null);
        // With mask 0 the callback is kept and receives the discarded element.
        assertEquals(List.of("x"), undelivered);
    }

    @Test
    public void producerCoroutine() {
        // Sends and polls on the coroutine go through to the channel it was built with.
        ChannelCoroutine producer = new ChannelCoroutine(EmptyCoroutineContext.INSTANCE, ChannelFactory.create(4, SUSPEND, null));
        assertEquals(Unit.INSTANCE, producer.trySend("z"));
        assertEquals("z", producer.poll());
        // Completing the coroutine normally closes its channel for sending.
        producer.resumeWith(Unit.INSTANCE);
        assertTrue(producer.getDelegate().isClosedForSend());

        ChannelCoroutine cancelled = new ChannelCoroutine(EmptyCoroutineContext.INSTANCE, ChannelFactory.create(4, SUSPEND, null));
        List<Throwable> causes = new ArrayList<>();
        cancelled.getDelegate().invokeOnClose(t -> {
            causes.add((Throwable) t);
            return Unit.INSTANCE;
        });
        cancelled.cancel(null);
        assertTrue(cancelled.isCancelled());
        // cancel(null) supplies a JobCancellationException with a default message as the close
        // cause.
        assertTrue(causes.get(0) instanceof JobCancellationException);
        assertEquals("ChannelCoroutine was cancelled", causes.get(0).getMessage());
        cancelled.cancel(new CancellationException("again"));
        // The channel is already closed, so the second cancellation does not run the close handler
        // again.
        assertEquals(1, causes.size());
    }

    @Test
    public void unhandledFailureGoesToTheHandler() {
        List<Throwable> handled = new ArrayList<>();
        CoroutineContext context = CoroutineExceptionHandlerKt.CoroutineExceptionHandler((c, t) -> {
            handled.add(t);
            return Unit.INSTANCE;
        });
        ChannelCoroutine producer = new ChannelCoroutine(context, ChannelFactory.create(1, SUSPEND, null));
        // Closing first means the later failure can no longer close the channel, so it goes to the
        // context's CoroutineExceptionHandler.
        producer.close(null);
        IllegalStateException failure = new IllegalStateException("late");
        producer.resumeWith(ResultKt.createFailure(failure));
        assertEquals(List.of(failure), handled);

        // while the channel is open the failure closes it instead
        ChannelCoroutine open = new ChannelCoroutine(context, ChannelFactory.create(1, SUSPEND, null));
        open.resumeWith(ResultKt.createFailure(new IllegalStateException("early")));
        // The handler count stays at one.
        assertEquals(1, handled.size());
        assertTrue(open.getDelegate().isClosedForSend());
    }

    @Test
    public void cancelConsumerBranches() {
        List<Object> seen = new ArrayList<>();
        // The proxy records the first argument of each call cancelConsumer makes on the channel.
        ReceiveChannel consumer = (ReceiveChannel) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ReceiveChannel.class}, (proxy, method, args) -> seen.add(args[0]));
        CancellationException own = new CancellationException("own");
        ChannelUtils.cancelConsumer(consumer, own);
        IllegalStateException boom = new IllegalStateException("boom");
        ChannelUtils.cancelConsumer(consumer, boom);
        ChannelUtils.cancelConsumer(consumer, null);
        // A CancellationException is passed on as it is.
        assertSame(own, seen.get(0));
        // Any other Throwable is wrapped in a CancellationException whose cause is the original.
        assertEquals("Channel was consumed, consumer had failed", ((Throwable) seen.get(1)).getMessage());
        assertSame(boom, ((Throwable) seen.get(1)).getCause());
        // A null cause stays null.
        assertNull(seen.get(2));
    }

    @Test
    public void trySendValue() {
        Channel ch = ChannelFactory.create(1, SUSPEND, null);
        assertEquals(Unit.INSTANCE, ChannelUtils.trySendValue(ch, "y"));
        assertEquals("y", ch.poll());
        ChannelCoroutine producer = new ChannelCoroutine(EmptyCoroutineContext.INSTANCE, ch);
        // trySendValue accepts a ChannelCoroutine too, and the value lands in the channel it
        // wraps.
        assertEquals(Unit.INSTANCE, ChannelUtils.trySendValue(producer, "w"));
        assertEquals("w", producer.poll());
        ch.close(null);
        // After close, trySendValue reports the closed result instead of throwing.
        assertTrue(ChannelUtils.trySendValue(ch, "v") instanceof ChannelResult.Closed);
    }

    @Test
    public void selectAndWaiterGlue() {
        BufferedChannel channel = new BufferedChannel(1, record);
        // Registering element e returns a SelectUndeliveredFunction bound to it; invoking that
        // function passes e to the channel's onUndeliveredElement.
        Object undeliveredFn = new SelectRegisterFunction(channel).invoke(new Object(), null, "e");
        assertTrue(undeliveredFn instanceof SelectUndeliveredFunction);
        assertEquals(Unit.INSTANCE, ((SelectUndeliveredFunction) undeliveredFn).invoke(new RuntimeException(), null, EmptyCoroutineContext.INSTANCE));
        assertEquals(List.of("e"), undelivered);
        // the closed marker is not an element
        new SelectUndeliveredFunction(BufferedChannelKt.getCHANNEL_CLOSED(), channel, null).invoke(null, null, EmptyCoroutineContext.INSTANCE);
        // The count stays at one.
        assertEquals(1, undelivered.size());

        // A one-element array lets the anonymous Segment write back the slot it is given.
        int[] cancelledSlot = {-1};
        // Four slots make index 3 valid; onCancellation records which slot was cancelled.
        Segment segment = new Segment(0, null, 0) {
            public int getNumberOfSlots() {
                return 4;
            }

            public void onCancellation(int index, Throwable cause, CoroutineContext context) {
                cancelledSlot[0] = index;
            }
        };
        CancellableContinuationImpl cont = new CancellableContinuationImpl(EmptyContinuation.INSTANCE, 1);
        cont.initCancellability();
        SemaphoreHandlerAdapter waiter = new SemaphoreHandlerAdapter(cont);
        // The adapter attaches the segment and slot 3 to the continuation, so cancelling it
        // forwards index 3 to onCancellation.
        waiter.invokeOnCancellation(segment, 3);
        cont.cancel(null);
        assertEquals(3, cancelledSlot[0]);
    }
}
