/*
 * Connects the Flutter engine and host activity lifecycles to three channel registrations and a
 * payment result listener. The engine binding is stored in onAttachedToEngine and cleared in
 * onDetachedFromEngine, while the activity callbacks store or clear the activity. Each attach or
 * reattach to an activity registers the pay, router and router-observer channels with the current
 * activity and the stored engine binding, then adds an activity result listener. If no engine
 * binding is held, every registration is skipped, so channels are set up only when the engine
 * attaches before the activity.
 */
package app.channels

import android.app.Activity
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class ChannelsPlugin : FlutterPlugin, ActivityAware {
    private var attached = false;

    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var activity: Activity? = null

    /**
     * Unlike the other two registrations, this one calls a static method on PayChannelPlugin
     * rather than building a new instance, and it is the only path that logs when it is skipped.
     */
    private fun registerPayPlugin() {
        if (this.flutterPluginBinding != null) {
            Log.d(
                "ChannelsPlugin",
                "registerPayPlugin with activity: $activity,  flutterPluginBinding:${this.flutterPluginBinding}"
            )
            PayChannelPlugin.registerChannel(this.activity, this.flutterPluginBinding!!)
        } else {
            Log.d(
                "ChannelsPlugin",
                "flutterPluginBinding is not attached yet"
            )
        }
    }

    private fun registerActivityChannel() {
        if (this.flutterPluginBinding != null) {
            // A new RouterObserverPlugin is built on every attach or reattach, so each activity
            // attachment registers through a fresh instance.
            RouterObserverPlugin().registerChannel(this.activity, this.flutterPluginBinding!!)
        }
    }

    private fun registerEventChannel() {
        if (this.flutterPluginBinding != null) {
            RouterPlugin().registerChannel(this.activity, this.flutterPluginBinding!!)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        attached = true
        Log.d(
            "ChannelsPlugin",
            "onAttachedToActivity---activity: $activity"
        )
        this.registerPayPlugin()
        this.registerEventChannel()
        this.registerActivityChannel()
        // The listener is added to the binding for this attachment, so after a configuration
        // change it is added again to the new binding.
        this.listenForPayResults(binding)
    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
        Log.d(
            "ChannelsPlugin",
            "onAttachedToEngine" + "--flutterPluginBinding:$flutterPluginBinding,activity---${flutterPluginBinding.applicationContext}"
        )
    }

    override fun onDetachedFromActivity() {
        activity = null
        attached = false
        Log.d(
            "ChannelsPlugin",
            "onDetachedFromActivity---activity: $activity"
        )
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
        attached = false
        Log.d(
            "ChannelsPlugin",
            "onDetachedFromActivityForConfigChanges---activity: $activity"
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // With the binding cleared, any later activity attachment skips all three channel
        // registrations.
        flutterPluginBinding = null
        Log.d(
            "ChannelsPlugin",
            "onDetachedFromEngine" + "--flutterPluginBinding:$binding,activity---${binding.applicationContext}"
        )
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        attached = true
        Log.d(
            "ChannelsPlugin",
            "onReattachedToActivityForConfigChanges---"
        )
        this.registerPayPlugin()
        this.registerEventChannel()
        this.registerActivityChannel()
        this.listenForPayResults(binding)
    }

    // A wallet redirect (20000) or Octopus (10000) payment answers Dart when its activity returns.
    private fun listenForPayResults(binding: ActivityPluginBinding) {
        // Returning true marks the result as consumed by this plugin, and false leaves it for
        // other listeners. The result code and intent data are ignored, so replyPayResult receives
        // neither.
        binding.addActivityResultListener { requestCode, _, _ ->
            if (requestCode == 10000 || requestCode == 20000) {
                PayChannelPlugin.replyPayResult()
                true
            } else {
                false
            }
        }
    }
}
