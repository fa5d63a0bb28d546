package app.render.model;

import android.content.Context;

import launch.LaunchParams;

/**
 * A card to show, and the context to show it from.
 */
public class RenderRequest {
    public final Context context;
    public final LaunchParams config;

    public RenderRequest(Context context, LaunchParams config) {
        this.context = context;
        this.config = config;
    }
}
