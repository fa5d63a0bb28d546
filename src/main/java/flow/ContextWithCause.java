/*
 * Coroutine context that carries a Throwable beside a delegate context and forwards fold, get,
 * minusKey and plus unchanged to the delegate. minusKey and plus return the delegate's own
 * results, so the cause is not carried into them.
 */
package flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ContextWithCause implements CoroutineContext {

    public final CoroutineContext delegate;

    public final Throwable cause;

    public ContextWithCause(Throwable cause, CoroutineContext delegate) {
        this.delegate = delegate;
        this.cause = cause;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public Element get(Key key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return delegate.plus(context);
    }
}
