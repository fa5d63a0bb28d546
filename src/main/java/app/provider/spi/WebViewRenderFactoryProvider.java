package app.provider.spi;

import app.render.model.RenderRequest;
import app.render.model.Renderer;

/**
 * Picks the renderer for a card.
 */
public interface WebViewRenderFactoryProvider {
    Renderer createRenderer(RenderRequest request);
}
