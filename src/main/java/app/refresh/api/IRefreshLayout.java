package app.refresh.api;

/**
 * The refresh layout that hosts a header.
 */
public interface IRefreshLayout {
}
