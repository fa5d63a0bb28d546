package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for the Flutter Android embedding: a plug-in told about the engine's activity. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
