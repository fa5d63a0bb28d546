/*
 * Holds one shared zero-length Continuation array for reuse.
 */
package flow;

import kotlin.coroutines.Continuation;

public abstract class FlowEmptyArrays {
    public static final Continuation[] EMPTY;

    static {
        EMPTY = new Continuation[0];
    }
}
