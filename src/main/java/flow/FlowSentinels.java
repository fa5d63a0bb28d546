/*
 * Three distinct Symbol markers named NULL, UNINITIALIZED and DONE, shared as constants and
 * matched by identity.
 */
package flow;

import kotlinx.coroutines.internal.Symbol;

public abstract class FlowSentinels {

    public static final Symbol NULL_SENTINEL = new Symbol("NULL");

    public static final Symbol UNINITIALIZED_SENTINEL = new Symbol("UNINITIALIZED");

    public static final Symbol DONE_SENTINEL = new Symbol("DONE");
}
