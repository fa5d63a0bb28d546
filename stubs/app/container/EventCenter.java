package app.container;

import com.alipay.plus.webview.base.jsapi.JSPluginAction;
import com.alipay.plus.webview.base.jsapi.JSPluginContext;
import com.alipay.plus.webview.kit.log.AlipayLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the webview container's event center: calls a page action on the plugins
 * registered with it.
 */
public class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    final List<Object> plugins = new CopyOnWriteArrayList<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void register(Object plugin) {
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    public void unregister(Object plugin) {
        plugins.remove(plugin);
    }

    /** Invokes the @JSPluginAction method named action on the first plugin that has one. */
    public boolean dispatch(String action, JSPluginContext context, String param) {
        for (Object plugin : plugins) {
            for (Method method : plugin.getClass().getMethods()) {
                if (method.getName().equals(action) && method.isAnnotationPresent(JSPluginAction.class)) {
                    try {
                        method.invoke(plugin, context, param);
                        return true;
                    } catch (Exception e) {
                        AlipayLog.b("EventCenter", "dispatch " + action + " failed: " + e);
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
