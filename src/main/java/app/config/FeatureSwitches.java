package app.config;

import app.options.RequestContext;

/**
 * Switches a checkout request's options turn on or off.
 */
public abstract class FeatureSwitches {
    public static boolean isSecurityFeatureDisabled(RequestContext context) {
        return context != null && "true".equals(context.getOption("disableSecurityFeature"));
    }
}
