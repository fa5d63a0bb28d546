package app.card;

import android.view.View;

import app.card.view.CardViewBuilder;
import app.render.base.BaseRenderer;
import app.render.model.RenderOptions;
import app.render.model.RenderRequest;

public class CardRenderer extends BaseRenderer {

    @Override
    public Object render(RenderRequest request, RenderOptions fcOptions) {
        CardViewBuilder event = new CardViewBuilder(request, fcOptions);
        View view = event.build();
        return view;
    }
}
