/*
 * Allocates the bitmaps counted in a KeyPool in short slices on a handler that defaults to the
 * main looper. Each run allocates until the pool is empty or 32 ms of clock time have passed. It
 * then reposts itself with a growing delay while work remains and cancel has not been called. Each
 * bitmap goes into the memory cache while there is room for it and into the bitmap pool otherwise.
 */
package app.engine.job;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.Util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class RetryScheduler implements Runnable {
    public static final long maxDelay = TimeUnit.SECONDS.toMillis(1);
    /**
     * Sizes already served once, so a size takes a pooled bitmap only for its first allocation.
     */
    public final Set<Object> keys = new HashSet<>();
    public final BitmapPool bitmapPool;
    public final Clock clock;
    public final MemoryCache memoryCache;
    public final Handler handler;
    public final KeyPool pool;
    /**
     * Wait in ms before the next slice; nextDelay grows it.
     */
    public long delay = 40;
    public boolean cancelled;

    public static final Clock defaultClock = new Clock();

    public RetryScheduler(BitmapPool bitmapPool, MemoryCache memoryCache, KeyPool pool) {
        this(bitmapPool, memoryCache, pool, defaultClock, new Handler(Looper.getMainLooper()));
    }

    public RetryScheduler(BitmapPool bitmapPool, MemoryCache memoryCache, KeyPool pool, Clock clock, Handler handler) {
        this.bitmapPool = bitmapPool;
        this.memoryCache = memoryCache;
        this.pool = pool;
        this.clock = clock;
        this.handler = handler;
    }

    /**
     * Runs one slice and returns whether another should be scheduled. The cancelled flag is
     * checked only after the loop, so cancel does not cut short a slice that is already running.
     */
    public boolean canRun() {
        long start = clock.now();
        while (!pool.isEmpty() && !isDelayElapsed(start)) {
            PreFillSize option = pool.next();
            Bitmap bitmap;
            // The first bitmap of a size may come from the pool; later ones are new.
            if (!keys.contains(option)) {
                keys.add(option);
                bitmap = bitmapPool.getDirty(option.getWidth(), option.getHeight(), option.getConfig());
            } else {
                bitmap = Bitmap.createBitmap(option.getWidth(), option.getHeight(), option.getConfig());
            }
            // What the cache's free space holds goes to the cache; the rest goes to the pool.
            if (memoryCache.getMaxSize() - memoryCache.getCurrentSize() >= Util.getBitmapByteSize(bitmap)) {
                // Each entry gets a fresh ObjectKey over a new Object, which no later lookup can
                // match, so the entry only takes up cache space.
                memoryCache.put(new ObjectKey(new Object()), BitmapResource.obtain(bitmap, bitmapPool));
            } else {
                bitmapPool.put(bitmap);
            }
        }
        return !cancelled && !pool.isEmpty();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns the current delay and stores four times it, capped at maxDelay, so slices wait 40,
     * 160, 640 and then 1000 ms each time.
     */
    public final long nextDelay() {
        final long result = delay;
        delay = Math.min(delay * 4, maxDelay);
        return result;
    }

    public final boolean isDelayElapsed(long start) {
        // The default Clock measures the current thread's own time, so time the thread spends
        // waiting does not count toward the 32 ms.
        return clock.now() - start >= 32L;
    }

    @Override
    public void run() {
        // The same instance is reposted, so keys, delay and pool state carry across slices.
        if (canRun()) handler.postDelayed(this, nextDelay());
    }

    public static class Clock {
        public long now() {
            return SystemClock.currentThreadTimeMillis();
        }
    }
}
