package app.render.base;

import app.render.model.Renderer;

/**
 * Base of the card renderers.
 */
public abstract class BaseRenderer implements Renderer {
}
