package com.reyun.solar.engine.network;

/**
 * A reply that could not be parsed.
 */
public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
