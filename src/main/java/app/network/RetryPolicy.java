package app.network;

import com.reyun.solar.engine.network.VolleyError;

/**
 * Decides whether a failed attempt is sent again, and with which timeout.
 */
public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /**
     * Prepares the next attempt, or throws the error when no attempt is left.
     */
    void retry(VolleyError error) throws VolleyError;
}
