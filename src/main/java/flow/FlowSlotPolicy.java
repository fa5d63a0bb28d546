/*
 * Abstract rule that says whether it applies to an action and builds continuation slots for it.
 */
package flow;

import kotlin.coroutines.Continuation;

public abstract class FlowSlotPolicy {

    public abstract boolean matches(Object action);

    public abstract Continuation[] createSlots(Object action);

}
