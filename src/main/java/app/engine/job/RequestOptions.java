package app.engine.job;

/**
 * Declares no members and serves only as a type for options and Option.
 */
public abstract class RequestOptions {

    public abstract static class Option {}
}
