package channels;

import mg.d2_2;

/**
 * Holds one waiter; toString shows it as WaiterEB(waiter).
 */
public final class WaiterWrapper {
    public final d2_2 waiter;

    public WaiterWrapper(d2_2 waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.waiter + ")";
    }
}
