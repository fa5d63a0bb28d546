/*
 * Answers router calls on "flutter.channel.router". getInitialRoute reads the launch intent, while
 * open, register and back only get a null success, and unknown methods get notImplemented.
 */
package app.channels

import android.app.Activity
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// RouterPlugin
class RouterPlugin {
    fun registerChannel(activity:Activity?,flutterPluginBinding: FlutterPlugin.FlutterPluginBinding){
        val channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter.channel.router")
        // The activity captured here is the one getInitialRoute reads on every call.
        channel.setMethodCallHandler { call, result -> onMethodCall(activity,call, result) }
    }
    companion object{
        fun onMethodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
            Log.d("RouterPlugin--", "Arguments: ${call.arguments}");
            if (activity == null){
                Log.d("RouterPlugin", "activity == null");
            }
            when (call.method) {
                "getInitialRoute" -> {
                    // Falls back to "/" when the activity, its intent or the "route" extra is
                    // null; e.g. an intent with route "/orders" answers "/orders".
                    result.success(activity?.intent?.getStringExtra("route") ?: "/")
                }
                "open" -> {
                    result.success(null)
                }
                "register" -> {
                    result.success(null)
                }
                "back" -> {
                    result.success(null)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }
    }
}
