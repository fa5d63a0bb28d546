package app.card.view;

import android.webkit.WebView;

import app.render.model.RenderOptions;
import app.render.model.RenderRequest;

/**
 * Stand-in for the webview container's card view: a WebView loading the card's "url" param.
 */
public class CardViewBuilder {
    private final RenderRequest request;

    public CardViewBuilder(RenderRequest request, RenderOptions options) {
        this.request = request;
    }

    public WebView build() {
        WebView webView = new WebView(request.context);
        String url = request.config.getParams().get("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
