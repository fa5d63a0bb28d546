/*
 * Pre-fills Glide's memory cache and bitmap pool with bitmaps of requested sizes. load fills in
 * missing configs, and build turns the options into a KeyPool of bitmap counts per size. A
 * RetryScheduler posted through ThreadUtils then allocates those bitmaps. Each load cancels the
 * job started by the previous one.
 */
package app.engine.job;

import android.graphics.Bitmap;

import app.engine.util.ThreadUtils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.util.Util;

import java.util.HashMap;
import java.util.Map;

/***
 * job 构建者
 */
public final class JobBuilder {
    public final MemoryCache memoryCache;
    public final BitmapPool bitmapPool;
    public final DecodeFormat decodeFormat;

    /**
     * The job started by the latest load, kept so the next load can cancel it.
     */
    public RetryScheduler currentJob;

    public JobBuilder(MemoryCache memoryCache, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        this.memoryCache = memoryCache;
        this.bitmapPool = bitmapPool;
        this.decodeFormat = decodeFormat;
    }

    public KeyPool build(PreFillSize... extraOptions) {
        // The free cache space plus the whole pool is shared out by weight.
        long bytes = memoryCache.getMaxSize()
                - memoryCache.getCurrentSize()
                + bitmapPool.getMaxSize();
        int totalWeight = 0;
        for (PreFillSize option : extraOptions) {
            totalWeight += option.getWeight();
        }
        Map<Object, Integer> counts = new HashMap<>();
        for (PreFillSize option : extraOptions) {
            // Each option gets its weighted share of the bytes, divided by the byte size of one
            // bitmap of its size and config. For example, with 8,000,000 bytes and weights 1 and
            // 3, the weight-3 option gets 6,000,000 bytes, which at 100x100 ARGB_8888 (40,000
            // bytes each) is 150 bitmaps; integer division drops any remainder.
            int optionBytes = Math.round(bytes * option.getWeight() / (float) totalWeight);
            counts.put(option, optionBytes / Util.getBitmapByteSize(option.getWidth(), option.getHeight(), option.getConfig()));
        }
        return new KeyPool(counts);
    }

    public void load(PreFillSize.Option... options) {
        if (currentJob != null) {
            currentJob.cancel();
        }
        PreFillSize[] extraOptions = new PreFillSize[options.length];
        for (int i = 0; i < options.length; i++) {
            PreFillSize.Option option = options[i];
            // An option with no config takes the decode format's.
            if (option.getConfig() == null) {
                // Any format other than PREFER_ARGB_8888 maps to RGB_565, and the caller's option
                // object is changed in place.
                option.setConfig(decodeFormat == DecodeFormat.PREFER_ARGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            }
            extraOptions[i] = option.build();
        }
        KeyPool pool = build(extraOptions);
        currentJob = new RetryScheduler(bitmapPool, memoryCache, pool);
        ThreadUtils.post(currentJob);
    }
}
