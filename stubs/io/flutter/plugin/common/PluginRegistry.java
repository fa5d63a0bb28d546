package io.flutter.plugin.common;

import android.content.Intent;

/** Stand-in for the Flutter Android embedding: the plug-in callback types. */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
