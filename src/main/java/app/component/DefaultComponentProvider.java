package app.component;

/**
 * The default component service.
 */
public class DefaultComponentProvider implements ComponentProvider {
}
