/*
 * Process-wide singleton that supplies the device IPv6 address. requestIpv6 looks it up through
 * Ipv6Provider on the calling thread and persists it. addListener answers a listener at once or
 * queues it until onResultCallback runs. onResultCallback marks the dependency ready, sets
 * requestCompleted, notifies queued listeners and empties the queue. Code 0 means the lookup path
 * finished; -1 means it was skipped or failed.
 */
package app.network;

import android.os.SystemClock;
import android.text.TextUtils;

import com.reyun.solar.engine.utils.SharedPreferenceManager;
import com.reyun.solar.engine.utils.SolarEngineUtils;

import app.tracking.Dependency;
import app.tracking.SdkCore;
import app.util.SdkLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the device IPv6 address, cached in shared preferences under "device_ipv6", and hands it to
 * listeners. Every path that finishes a request marks the "ipv6" dependency ready.
 */
public class Ipv6Manager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public volatile static Ipv6Manager instance;
    /**
     * -1 until measured, -2 after a failed lookup, otherwise the success duration in milliseconds.
     */
    public long requestDuration;
    public long requestStartTime;
    public final CopyOnWriteArrayList<Ipv6Callback> callbacks = new CopyOnWriteArrayList<>();
    public String ipv6Address;
    public boolean requestCompleted;

    public interface Ipv6Callback {
        void onResult(int resultCode, String ipv6Address);
    }

    public Ipv6Manager() {
    	requestDuration = -1l;
        requestCompleted = false;
        // The address persisted by an earlier run is loaded, so addListener and requestIpv6 can
        // answer without a lookup.
        ipv6Address = SharedPreferenceManager.getInstance().getString("device_ipv6", "");
    }

    // get instance
    public static Ipv6Manager getInstance() {
        if (instance == null) {
            synchronized (Ipv6Manager.class) {
                if (instance == null) {
                    instance = new Ipv6Manager();
                }
            }
        }
        return instance;
    }
	
    /**
     * Checks run in order: not overseas, cached address, isVgBuild, completed request, then the
     * dependency state. Only the first, third and fourth mark the dependency ready; a cached
     * address answers 0 without touching it.
     */
    public void addListener(Ipv6Callback listener) {
        SdkLogger.debug("IPV6Manager", "addIPV6nListener");
		
        if (!SdkCore.getInstance().isOverseas()) {
            ipv6Address = null;
            SdkCore.getInstance().getDependencyManager().markReady("ipv6");
            listener.onResult(-1, "");
            SdkLogger.debug("IPV6Manager", "requestIPV6 error: enable IPV6 is false");
            return;
        }
        
        if (!TextUtils.isEmpty(ipv6Address)) {
            SdkLogger.debug("IPV6Manager", "IPv6 already cached: " + ipv6Address);
            listener.onResult(0, ipv6Address);
            return;
        }
		
        if (SolarEngineUtils.isVgBuild()) {
            SdkCore.getInstance().getDependencyManager().markReady("ipv6");
            listener.onResult(-1, "");
            SdkLogger.debug("IPV6Manager", "requestIPV6 error: not support ipv6 in VG");
            return;
        }
        
        // After a failed lookup the address is empty, so this branch still answers 0, with an
        // empty string.
        if (requestCompleted) {
            SdkCore.getInstance().getDependencyManager().markReady("ipv6");
            listener.onResult(0, ipv6Address);
            SdkLogger.debug("IPV6Manager", "IPv6 request already completed, returning cached IPv6: " + ipv6Address);
            return;
        }
			
        // Listeners are queued only while an ipv6 dependency exists and is not ready. A missing
        // dependency answers at once with whatever address is held.
        Dependency depIpv6 = SdkCore.getInstance().getDependencyManager().getDependency("ipv6");
        if (depIpv6 != null && !depIpv6.isReady()) {
            if (listener != null) {
                callbacks.add(listener);
            }
        } else {
            if (listener != null) {
                listener.onResult(0, ipv6Address);
            }
            SdkLogger.debug("IPV6Manager", "IPv6 dependency is ready, returning cached IPv6: " + ipv6Address);
        }
    }

    /**
     * When SdkCore reports not overseas, this clears the field and returns null; otherwise it
     * returns the address as held, which may be empty.
     */
    public String getIpv6Address() {
        if (!SdkCore.getInstance().isOverseas()) {
            ipv6Address = null;
            return null;
        }
        return ipv6Address;
    }
	
    /**
     * Marks the dependency ready before notifying, so addListener calls from here on answer
     * directly instead of queuing. The loop runs over a snapshot of the copy-on-write list.
     */
    public final void onResultCallback(int errorCode) {
        SdkCore.getInstance().getDependencyManager().markReady("ipv6");
        SdkLogger.debug("IPV6Manager", "onResultCallback errorCode: " + errorCode +
                ", cachedIPv6: " + ipv6Address);
		
        requestCompleted = true;
        for (Ipv6Callback listener : callbacks) {
            if (listener != null) {
                listener.onResult(errorCode, ipv6Address);
            }
        }
        callbacks.clear();
    }
	
    /**
     * Runs the lookup synchronously on the caller's thread. Each branch ends in onResultCallback,
     * directly or through onRequestError or onRequestSuccess.
     */
    public void requestIpv6() {
        SdkLogger.debug("IPV6Manager", "requestIPV6");
		
        if (!SdkCore.getInstance().isOverseas()) {
            ipv6Address = null;
            onResultCallback(-1);
            SdkLogger.debug("IPV6Manager", "requestIPV6 error: enable IPV6 is false");
            return;
        }
        
        if (!TextUtils.isEmpty(ipv6Address)) {
            SdkLogger.debug("IPV6Manager", "IPv6 already cached: " + ipv6Address);
            onResultCallback(0);
            return;
        }
		
        if (SolarEngineUtils.isVgBuild()) {
            onResultCallback(-1);
            return;
        }
        
        // The start time for requestDuration, taken from the monotonic elapsedRealtime clock.
        requestStartTime = SystemClock.elapsedRealtime();
		
        try {
            ipv6Address = Ipv6Provider.fetchAddress();
            if (TextUtils.isEmpty(ipv6Address)) {
                onRequestError(new Exception("IPv6 address is empty"));
		    } else {
                // Persisted, so the next construction starts with a cached address.
                SharedPreferenceManager.getInstance().putString("device_ipv6", ipv6Address);
                onRequestSuccess();
            }
        } catch (Exception e) {
            ipv6Address = "";
            SdkLogger.errorWithThrowable("IPV6Manager", "request v6 error", e);
            onRequestError(e);
       }
    }

    // error callback of the requestIpv6 interface
    public final void onRequestError(Exception error) {
        requestDuration = -2l;
		
        try {
            SdkLogger.debug("IPV6Manager", "getIPV6 error: msg = " + error.getMessage());
            onResultCallback(-1);
        } catch (Exception e) {
            SdkLogger.error("IPV6Manager", "onErrorResponse Exception: " + e);
        }
    }

    // success callback of the requestIpv6 interface
    public final void onRequestSuccess() {
        try {
            // time cost
            requestDuration = Math.toIntExact(SystemClock.elapsedRealtime() - requestStartTime);
            onResultCallback(0);
        } catch (Exception e) {
            SdkLogger.error("IPV6Manager", "handlerResult duration Exception: " + e);
        }
    }
}
