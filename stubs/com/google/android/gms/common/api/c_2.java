package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API holder: a_2 the connection callbacks, b_2 the
 * connection-failure listener; no member is called.
 */
public abstract class c_2 {
    public interface a_2 {
    }

    public interface b_2 {
    }
}
