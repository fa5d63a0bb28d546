/*
 * Receives a proxy's dependency map once every dependency in it reports ready.
 */
package app.tracking;

import java.util.concurrent.ConcurrentHashMap;

public interface DependencyCallback {

    void onDependenciesReady(ConcurrentHashMap dependencies);
}
