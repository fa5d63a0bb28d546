/*
 * Tests JobBuilder and RetryScheduler, which pre-fill a Glide LruResourceCache and LruBitmapPool
 * with bitmaps of requested sizes. load posts the fill work to the main looper, so the tests run
 * it with idleMain and use nothingScheduled to see whether a repost is still pending. build splits
 * the free space into a KeyPool of per-size counts by weight. RetryScheduler fills one bitmap at a
 * time from that pool within a time budget, reposts itself with growing delays, and stops once
 * cancelled.
 */
package app.engine.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.signature.ObjectKey;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreFillTest {
    /**
     * Bytes in a 100x100 ARGB_8888 bitmap: 100 * 100 * 4 = 40000.
     */
    private static final int BITMAP = 100 * 100 * 4;

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean nothingScheduled() {
        // Robolectric reports Duration.ZERO here when the main looper has no task queued.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO);
    }

    @Test
    public void fillsTheCacheThenThePool() {
        // The cache has room for three bitmaps and the pool for two; after the run both are
        // exactly full, with the cache filled first, and the key pool is empty.
        LruResourceCache cache = new LruResourceCache(3 * BITMAP);
        LruBitmapPool pool = new LruBitmapPool(2 * BITMAP);
        JobBuilder builder = new JobBuilder(cache, pool, DecodeFormat.PREFER_ARGB_8888);
        builder.load(new PreFillSize.Option(100, 100));
        idleMain();
        assertEquals(3 * BITMAP, cache.getCurrentSize());
        assertEquals(2 * BITMAP, pool.getCurrentSize());
        assertTrue(builder.currentJob.pool.isEmpty());
        assertTrue(nothingScheduled());
    }

    @Test
    public void fullCacheOrNoOptions() {
        // One byte more than a bitmap, and already holding one bitmap, so the cache has no room
        // for another.
        LruResourceCache cache = new LruResourceCache(BITMAP + 1);
        LruBitmapPool pool = new LruBitmapPool(2 * BITMAP);
        cache.put(new ObjectKey("full"), BitmapResource.obtain(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), pool));
        JobBuilder builder = new JobBuilder(cache, pool, DecodeFormat.PREFER_RGB_565);
        // With no options nothing is filled, so the pool stays empty.
        builder.load();
        idleMain();
        assertEquals(0, pool.getCurrentSize());
        builder.load(new PreFillSize.Option(100, 100).setConfig(Bitmap.Config.ARGB_8888));
        idleMain();
        // The ARGB option cannot add to the full cache, so both extra bitmaps go to the pool.
        assertEquals(BITMAP, cache.getCurrentSize());
        assertEquals(2 * BITMAP, pool.getCurrentSize());
    }

    @Test
    public void splitsByWeightWithTheFormatsConfig() {
        // With a cache of size 0, all space comes from the pool: six 100x100 RGB_565 bitmaps at 2
        // bytes per pixel, 20000 bytes each.
        LruResourceCache cache = new LruResourceCache(0);
        JobBuilder builder = new JobBuilder(cache, new LruBitmapPool(6 * 100 * 100 * 2), DecodeFormat.PREFER_RGB_565);
        PreFillSize.Option heavy = new PreFillSize.Option(100, 100).setWeight(2);
        KeyPool keys = builder.build(heavy.setConfig(Bitmap.Config.RGB_565).build(),
                new PreFillSize.Option(100, 100).setConfig(Bitmap.Config.RGB_565).build());
        // The weights are 2 and 1, so the six bitmaps split as 4 for the heavy option and 2 for
        // the light one.
        assertEquals(6, keys.total);
        assertEquals((Integer) 4, keys.counts.get(heavy.build()));
        builder.load(new PreFillSize.Option(50, 50));
        // An option without its own config takes the config of the decode format, here RGB_565
        // from PREFER_RGB_565.
        assertEquals(Bitmap.Config.RGB_565, ((PreFillSize) builder.currentJob.pool.keys.get(0)).getConfig());
    }

    @Test
    public void cancelledLoadStopsReposting() {
        JobBuilder builder = new JobBuilder(new LruResourceCache(0), new LruBitmapPool(4 * BITMAP), DecodeFormat.PREFER_ARGB_8888);
        builder.load(new PreFillSize.Option(100, 100));
        RetryScheduler first = builder.currentJob;
        // Starting a new load cancels the job that is still running.
        builder.load(new PreFillSize.Option(100, 100));
        assertTrue(first.cancelled);
        // a clock that runs out of the 32 ms budget after one bitmap
        RetryScheduler.Clock slow = new RetryScheduler.Clock() {
            long now;

            @Override
            public long now() {
                // Each reading moves 20 ms ahead of the last, whatever the real time is, which
                // makes the budget cut-off repeatable.
                return now += 20;
            }
        };
        PreFillSize option = new PreFillSize.Option(100, 100).setConfig(Bitmap.Config.ARGB_8888).build();
        Handler handler = new Handler(Looper.getMainLooper());
        // Drains the tasks posted by the two loads above, so the scheduling checks below see only
        // the scheduler created next.
        idleMain();
        RetryScheduler running = new RetryScheduler(new LruBitmapPool(4 * BITMAP), new LruResourceCache(0),
                new KeyPool(new java.util.HashMap<>(Collections.singletonMap(option, 3))), slow, handler);
        // run is called directly rather than posted; it places one bitmap (3 left, then 2) and
        // then reposts itself.
        running.run();
        assertEquals(2, running.pool.total);
        assertFalse(nothingScheduled());
        running.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The count still drops by one after cancel, but nothing remains scheduled afterwards, so
        // the repost chain ends.
        assertEquals(1, running.pool.total);
        assertTrue(nothingScheduled());
    }

    @Test
    public void delaysGrowToOneSecond() {
        // Each delay is four times the previous one, capped at 1000 ms: 40, 160, 640, then 2560
        // capped to 1000.
        RetryScheduler scheduler = new RetryScheduler(new LruBitmapPool(0), new LruResourceCache(0), new KeyPool(Collections.emptyMap()));
        long[] delays = new long[5];
        for (int i = 0; i < 5; i++) {
            delays[i] = scheduler.nextDelay();
        }
        assertEquals("[40, 160, 640, 1000, 1000]", java.util.Arrays.toString(delays));
    }
}
