package app.card;

import app.provider.spi.WebViewRenderFactoryProvider;
import app.render.base.DefaultRenderer;
import app.render.model.RenderRequest;
import app.render.model.Renderer;

import com.alipay.ams.component.h1.b_2;

/**
 * 插卡渲染器 工厂类
 */
public class RendererFactory implements WebViewRenderFactoryProvider {

    @Override
    public Renderer createRenderer(RenderRequest request) {
        // The constants are the receivers of equals, so a null displayType falls through to
        // DefaultRenderer like any other value.
        if (b_2.CARD_VIEW.equals(request.config.displayType)) {
            return new CardRenderer();
        } else if (b_2.POPUP.equals(request.config.displayType)) {
            return new PopupRenderer();
        }
        return new DefaultRenderer();
    }
}
