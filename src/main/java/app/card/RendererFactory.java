package app.card;

import app.provider.spi.WebViewRenderFactoryProvider;
import app.render.base.DefaultRenderer;
import app.render.model.RenderRequest;
import app.render.model.Renderer;

import com.alipay.ams.component.display.DisplayMode;

/**
 * 插卡渲染器 工厂类
 */
public class RendererFactory implements WebViewRenderFactoryProvider {

    @Override
    public Renderer createRenderer(RenderRequest request) {
        // The constants are the receivers of equals, so a null displayMode falls through to
        // DefaultRenderer like any other value.
        if (DisplayMode.CARD_VIEW.equals(request.config.displayMode)) {
            return new CardRenderer();
        } else if (DisplayMode.POPUP.equals(request.config.displayMode)) {
            return new PopupRenderer();
        }
        return new DefaultRenderer();
    }
}
