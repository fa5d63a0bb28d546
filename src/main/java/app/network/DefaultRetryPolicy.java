/*
 * Counts retries and grows the timeout on each call to retry, which rethrows the caller's error
 * once the count passes maxRetries; nothing resets either counter.
 */
package app.network;

import com.reyun.solar.engine.network.VolleyError;

/**
 * Up to maxRetries further attempts; each one's timeout grows by the backoff multiplier.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    public final int maxRetries;
    public final float backoffMultiplier;
    public int currentTimeoutMs;
    public int currentRetryCount;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // The timeout grows by its own product with the multiplier, so 2500 ms with 1.0 becomes
        // 5000 and then 10000; it grows before the check, so even the throwing call changes it.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (currentRetryCount > maxRetries) {
            throw error;
        }
    }
}
