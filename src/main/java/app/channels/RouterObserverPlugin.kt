/*
 * Listens on the "flutter.channel.router.observer" channel and acknowledges didOpen and didBack
 * with a null success, answering any other method as not implemented; arguments are only logged.
 */
package app.channels

import android.app.Activity
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// RouterObserverPlugin
class RouterObserverPlugin {
    fun registerChannel(activity:Activity?,flutterPluginBinding: FlutterPlugin.FlutterPluginBinding){
        val channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter.channel.router.observer")
        // The lambda keeps the activity passed at registration; here it is only checked for null
        // to write a log line.
        channel.setMethodCallHandler { call, result -> onMethodCall(activity,call, result) }
    }
    companion object{
        fun onMethodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
            Log.d("RouterObserverPlugin--", "Arguments: ${call.arguments}");
            if (activity == null){
                Log.d("RouterObserverPlugin", "activity == null");
            }
            when (call.method) {
                "didOpen" -> {
                    result.success(null)
                }
                "didBack" -> {
                    result.success(null)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }
    }
}
