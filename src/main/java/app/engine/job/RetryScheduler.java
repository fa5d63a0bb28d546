package app.engine.job;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.engine.cache.MemoryCache;
import app.engine.pool.SizedPool;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class RetryScheduler implements Runnable {
    public static final long maxDelay = TimeUnit.SECONDS.toMillis(1);
    public final Set<Object> keys = new HashSet<>();
    public final SizedPool key;
    public final Clock clock;
    public final MemoryCache engine;
    public final Handler handler;
    public final KeyPool pool;
    /**
     * Starts at 40 ms and quadruples per run: 40, 160, 640, then capped at 1000.
     */
    public long delay = 40;
    public boolean cancelled;

    public static final Clock defaultClock = new Clock();

    public RetryScheduler(SizedPool key, MemoryCache engine, KeyPool pool) {
        // By default the scheduler posts back onto the main thread. The other constructor lets a
        // clock and handler be supplied.
        this(key, engine, pool, defaultClock, new Handler(Looper.getMainLooper()));
    }

    public RetryScheduler(SizedPool key, MemoryCache engine, KeyPool pool, Clock clock, Handler handler) {
        this.key = key;
        this.engine = engine;
        this.pool = pool;
        this.clock = clock;
        this.handler = handler;
    }

    public boolean canRun() {
        long start = clock.now();
        if (!pool.isEmpty() && !isDelayElapsed(start)) {
            pool.next();
            if (!keys.contains(null)) {
                keys.add(null);
                throw null;
            }
            throw null;
        }
        // Rescheduling stops once cancelled or when the pool has no entries left.
        return !cancelled && !pool.isEmpty();
    }

    public void cancel() {
        cancelled = true;
    }

    public final long nextDelay() {
        // Returns the current delay before growing it, so the first post waits 40 ms.
        final long result = delay;
        delay = Math.min(delay * 4, maxDelay);
        return result;
    }

    public final boolean isDelayElapsed(long start) {
        return clock.now() - start >= 32L;
    }

    @Override
    public void run() {
        if (canRun()) handler.postDelayed(this, nextDelay());
    }

    public static class Clock {
        public long now() {
            // This is thread CPU time, not wall-clock time.
            return SystemClock.currentThreadTimeMillis();
        }
    }
}
