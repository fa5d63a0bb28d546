package app.component;

/**
 * The component service.
 */
public interface ComponentProvider {
}
