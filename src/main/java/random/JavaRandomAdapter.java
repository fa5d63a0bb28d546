/*
 * Adapts kotlin.random.Random by sending bounded int draws and double draws to the
 * java.util.Random that a subclass supplies.
 */
package random;

public abstract class JavaRandomAdapter extends kotlin.random.Random {

    public abstract java.util.Random getDelegate();

    @Override
    public int nextInt(int until) {
        return getDelegate().nextInt(until);
    }

    @Override
    public double nextDouble() {
        return getDelegate().nextDouble();
    }
}
