package app.render.model;

/**
 * Shows a card; returns the view it drew, or null when something else draws it.
 */
public interface Renderer {
    Object render(RenderRequest request, RenderOptions options);
}
