package app.render.base;

import app.render.model.RenderOptions;
import app.render.model.RenderRequest;

/**
 * The renderer for an unknown display mode: nothing to draw.
 */
public class DefaultRenderer extends BaseRenderer {
    @Override
    public Object render(RenderRequest request, RenderOptions options) {
        return null;
    }
}
