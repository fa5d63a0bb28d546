/*
 * A PrioritizedItem whose payload is a Runnable; run delegates to it, so executors can take it
 * directly.
 */
package app.threading;

public class PrioritizedRunnable extends PrioritizedItem implements Runnable {
    public PrioritizedRunnable(int type, Runnable runnable) {
        super(type, runnable);
    }

    @Override
    public void run() {
        ((Runnable) this.payload).run();
    }
}
