/*
 * Connects a Flutter method channel to the RemoteConfigManager singleton. Each incoming call is
 * routed by name to a handler that either replies at once with a value read from the manager or
 * forwards settings and replies null. The two async fetches acknowledge the call immediately, then
 * push results back to Dart later by invoking a method on the same channel from the main thread.
 * The channel field is set when the plugin attaches and cleared when it detaches. Callbacks test
 * it for null, so results that arrive after detach are dropped.
 */
package remoteconfig3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import remoteconfig.RemoteConfigManager;
import remoteconfig.FetchCallback;
import remoteconfig.FetchAllCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeRemoteConfigPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Shared between the handlers and the async callbacks. It is non-null only between attach and
     * detach, and is used both to receive calls and to push late results to Dart.
     */
    public MethodChannel channel;

    public Context context;

    /**
     * Creates the channel and registers this object as its handler. Until this runs, no call
     * reaches onMethodCall.
     */
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        if (flutterPluginBinding != null) {
            channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.solar.engine.remote.config.sdk/api");
            context = flutterPluginBinding.getApplicationContext();
            if (channel != null) {
                channel.setMethodCallHandler(this);
            }
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Unregisters the handler and nulls the field, which also makes any pending async
        // callbacks skip their invokeMethod.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any name not listed is logged and answered with notImplemented, so every call gets
        // exactly one reply.
        switch (call.method) {
            case "fastFetchRemoteConfig":
                handleFastFetchRemoteConfig(call, result);
                break;
            case "fastFetchRemoteConfigAll":
                handleFastFetchRemoteConfigAll(call, result);
                break;
            case "asyncFetchRemoteConfig":
                handleAsyncFetchRemoteConfig(call, result);
                break;
            case "asyncFetchRemoteConfigAll":
                handleAsyncFetchRemoteConfigAll(call, result);
                break;
            case "setRemoteDefaultConfig":
                handleSetDefaultConfig(call, result);
                break;
            case "setRemoteConfigUserProperties":
                handleSetUserProperties(call, result);
                break;
            case "setRemoteConfigEventProperties":
                handleSetEventProperties(call, result);
                break;
            default:
                android.util.Log.e("SELog_Flutter.SeRemoteConfigFlutterPlugin", "Not implemented method: " + call.method);
                result.notImplemented();
                break;
        }
    }


    /**
     * Sends the reply before the fetch completes: result.success(null) is reached whether or not
     * the key is empty. The value itself arrives later through "se-on-remote-config-received-data"
     * as {"result": text}.
     */
    public final void handleAsyncFetchRemoteConfig(MethodCall call, MethodChannel.Result result) {
        if (call != null) {
            String paramKey = (String) call.arguments;
            if (!TextUtils.isEmpty(paramKey)) {
                RemoteConfigManager.getInstance().fetchRemoteConfig(paramKey, new FetchCallback() {
                    @Override
                    public void onResult(Object value) {
                        try {
                            // 主线程中回调远程配置的结果(String)
                            String res = String.valueOf(value);
                            // The callback may run off the main thread, so delivery is posted to
                            // the main looper, where the channel is invoked.
                            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The plugin may have detached between the fetch and this
                                    // post; the result is then discarded.
                                    if (channel != null) {
                                        Map<String, Object> resultToSend = new HashMap<>();
                                        resultToSend.put("result", res);
                                        channel.invokeMethod("se-on-remote-config-received-data", resultToSend);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            android.util.Log.e("TAG", "ignored Exception:" + e.getMessage());
                        }
                    }
                });
            }
            // An empty key skips the fetch entirely, but Dart still gets a null acknowledgment and
            // no later data event.
            if (result != null) {
                result.success(null);
            }
        }
    }

    /**
     * Works like the single-key async fetch, but the whole configuration is delivered later
     * through "se-on-remote-config-received-all-data".
     */
    public final void handleAsyncFetchRemoteConfigAll(MethodCall call, MethodChannel.Result result) {
        if (call == null) {
            return;
        }

        RemoteConfigManager.getInstance().fetchAllRemoteConfig(new FetchAllCallback() {
            @Override
            public void onResult(Object allValues) {
                dispatchAllData((JSONObject) allValues);

            }

            public void dispatchAllData(JSONObject data) {
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (channel != null) {
                            Map<String, Object> resultToSend = new HashMap<>();
                            // A null configuration is sent as the text "{}", so Dart always
                            // receives a JSON object string.
                            resultToSend.put("result", (data == null ? new JSONObject() : data).toString());
                            channel.invokeMethod("se-on-remote-config-received-all-data", resultToSend);
                        }
                    }
                });

            }
        });

        if (result != null) {
            result.success(null);
        }
    }


    /**
     * Replies synchronously with whatever the manager currently holds for the key, converted to
     * text. For example, a stored 42 becomes "42", and a missing value becomes the string "null"
     * through String.valueOf.
     */
    public final void handleFastFetchRemoteConfig(MethodCall call, MethodChannel.Result result) {
        if (call != null) {
            String paramKey = (String) call.arguments;
            if (!TextUtils.isEmpty(paramKey)) {
                if (result != null) {
                    Object res = RemoteConfigManager.getInstance().getRemoteConfigValue(paramKey);
                    try {
                        result.success(String.valueOf(res));
                    } catch (Exception e) {
                        result.success(null);
                    }
                }
            } else if (result != null) {
                // An empty or null key is answered with a Dart null instead of a lookup.
                result.success(null);
            }
        }
    }

    /**
     * Replies synchronously with the full configuration as JSON text. A null result from the
     * manager becomes "{}".
     */
    public final void handleFastFetchRemoteConfigAll(MethodCall call, MethodChannel.Result result) {
        if (call != null) {
            JSONObject res = RemoteConfigManager.getInstance().getAllRemoteConfig();
            if (result != null) {
                result.success((res == null ? new JSONObject() : res).toString());
            }
        }
    }


    public final void handleSetDefaultConfig(MethodCall call, MethodChannel.Result result) {
        if (call != null) {
            String param = (String) call.arguments;
            try {
                // The argument must be JSON array text, for example "[...]". If it fails to parse,
                // the manager is not called, but the caller still gets a success reply.
                JSONArray array = new JSONArray(param);
                RemoteConfigManager.getInstance().setDefaultConfig(array);
            } catch (Exception e) {
                // invalid default config is ignored
            }
            if (result != null) {
                result.success(null);
            }
        }
    }


    /**
     * Forwards a Dart map to the manager as a JSONObject and replies null. A null map skips the
     * manager call but is still answered.
     */
    public final void handleSetUserProperties(MethodCall call, MethodChannel.Result result) {
        if (call != null) {
            Map<String, Object> param = (Map<String, Object>) call.arguments;
            if (param != null) {
                // The Dart map is passed on as JSON text (nested maps and lists as JSON objects
                // and arrays) and parsed back into a JSONObject.
                String paramString = new JSONObject(param).toString();
                try {
                    if (paramString != null) {
                        JSONObject json = new JSONObject(paramString);
                        RemoteConfigManager.getInstance().setUserProperties(json);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                if (result != null) {
                    result.success(null);
                }
            } else if (result != null) {
                result.success(null);
            }
        }
    }

    /**
     * Same conversion and reply pattern as handleSetUserProperties, but the JSONObject is passed
     * to setEventProperties.
     */
    public final void handleSetEventProperties(MethodCall call, MethodChannel.Result result) {
        if (call != null) {
            Map<String, Object> param = (Map<String, Object>) call.arguments;
            if (param != null) {
                // The Dart map goes through JSON text and back, as for user properties, so the
                // manager receives an org.json JSONObject with nested maps and lists as JSON
                // objects and arrays.
                String paramString = new JSONObject(param).toString();
                try {
                    if (paramString != null) {
                        JSONObject json = new JSONObject(paramString);
                        RemoteConfigManager.getInstance().setEventProperties(json);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                if (result != null) {
                    result.success(null);
                }
            } else if (result != null) {
                result.success(null);
            }
        }
    }

}
