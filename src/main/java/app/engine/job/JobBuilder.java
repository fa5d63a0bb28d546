package app.engine.job;

import app.engine.cache.MemoryCache;
import app.engine.pool.SizedPool;
import app.engine.util.ThreadUtils;

import com.bumptech.glide.load.DecodeFormat;

import java.util.HashMap;
import java.util.Map;

/***
 * job 构建者
 */
public final class JobBuilder {
    public final MemoryCache engine;
    public final SizedPool key;
    public final DecodeFormat decodeFormat;

    /**
     * Holds only the most recent job.
     */
    public RetryScheduler currentJob;

    public JobBuilder(MemoryCache engine, SizedPool key, DecodeFormat decodeFormat) {
        this.engine = engine;
        this.key = key;
        this.decodeFormat = decodeFormat;
    }

    public KeyPool build(RequestOptions... extraOptions) {
        engine.getMaxSize();
        engine.getCurrentSize();
        key.getMaxSize();
        if (extraOptions.length > 0) {
            RequestOptions option = extraOptions[0];
            throw null;
        }
        Map<Object, Integer> counts = new HashMap<>();
        if (extraOptions.length > 0) {
            RequestOptions option = extraOptions[0];
            throw null;
        }
        // With no options the map stays empty, so the pool's total is 0 and the scheduler stops on
        // its first run.
        return new KeyPool(counts);
    }

    public void load(RequestOptions.Option... options) {
        // Cancelling first stops the old scheduler from posting itself again alongside the new
        // one.
        if (currentJob != null) {
            currentJob.cancel();
        }
        RequestOptions[] extraOptions = new RequestOptions[options.length];
        if (options.length > 0) {
            RequestOptions.Option option = options[0];
            throw null;
        }
        KeyPool pool = build(extraOptions);
        currentJob = new RetryScheduler(key, engine, pool);
        ThreadUtils.post(currentJob);
    }
}
