/*
 * Runs a block in a new ChildCancelSafeCollector built on the caller's context and continuation,
 * starting it undispatched on the current thread.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.intrinsics.UndispatchedKt;

public abstract class ScopeRunner {

    public static final Object collectScoped(Function2 block, Continuation uCont) {
        ChildCancelSafeCollector scope = new ChildCancelSafeCollector(uCont.getContext(), uCont);
        Object result = UndispatchedKt.startUndispatchedOrReturn(scope, scope, block);
        // When the block suspends, the debug probe is told the caller's continuation is suspended;
        // the marker is still returned so the caller suspends too.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) DebugProbesKt.probeCoroutineSuspended(uCont);
        return result;
    }

}
