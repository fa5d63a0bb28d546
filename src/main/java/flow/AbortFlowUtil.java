/*
 * Rethrows an AbortFlowException unless it was raised by the given owner, compared by identity.
 */
package flow;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowUtil {

    public static final void checkAbortFlow(AbortFlowException e, Object owner) {
        if (e.owner != owner) throw e;
    }
}
