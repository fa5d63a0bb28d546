/*
 * Raw Map that also carries MappedMarker and adds one lookup method by key.
 */
package collect;

import java.util.Map;

import markers.MappedMarker;

public interface ExtendedMap extends Map, MappedMarker {
    Object lookup(Object key);
}
