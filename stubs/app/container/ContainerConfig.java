/*
 * Each setter stores its value unchecked and returns this, so calls chain; getters return what was
 * stored.
 */
package app.container;

import com.alipay.plus.webview.kit.log.AlipayLog;

import java.util.List;

/**
 * Stand-in for the webview container's init config.
 */
public class ContainerConfig {
    private boolean debuggable;
    private AlipayLog.c_2 logLevel;
    private List plugins;
    private List interceptors;

    public ContainerConfig setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public ContainerConfig setLogLevel(AlipayLog.c_2 logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public ContainerConfig setPlugins(List plugins) {
        this.plugins = plugins;
        return this;
    }

    public ContainerConfig setInterceptors(List interceptors) {
        this.interceptors = interceptors;
        return this;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public AlipayLog.c_2 getLogLevel() {
        return logLevel;
    }

    public List getPlugins() {
        return plugins;
    }

    public List getInterceptors() {
        return interceptors;
    }
}
