/*
 * Scope coroutine that absorbs children failing with ChildCancelledException: childCancelled
 * reports true for them without cancelling the scope, while any other cause cancels the scope
 * through cancelImpl.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

public final class ChildCancelSafeCollector extends ScopeCoroutine {
    public ChildCancelSafeCollector(CoroutineContext parentContext, Continuation uCont) {
        super(parentContext, uCont);
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        if (cause instanceof ChildCancelledException) return true;
        return cancelImpl$kotlinx_coroutines_core(cause);
    }
}
