/*
 * Renders a card-mode request by passing the request and options to a CardViewBuilder and
 * returning the view it builds.
 */
package app.card;

import app.card.view.CardViewBuilder;
import app.render.base.BaseRenderer;
import app.render.model.RenderOptions;
import app.render.model.RenderRequest;

public class CardRenderer extends BaseRenderer {

    @Override
    public Object render(RenderRequest request, RenderOptions options) {
        return new CardViewBuilder(request, options).build();
    }
}
