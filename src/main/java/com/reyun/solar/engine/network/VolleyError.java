package com.reyun.solar.engine.network;

import app.network.NetworkResponse;

/**
 * A failed request. a is the server's reply, or null when none arrived.
 */
public class VolleyError extends Exception {
    public final NetworkResponse a;

    public VolleyError(String message) {
        super(message);
        this.a = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.a = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        this.a = response;
    }
}
