package markers;

import kotlin.jvm.internal.markers.KMappedMarker;

/** Kotlin's marker for a read-only collection seen from Java. */
public interface MappedMarker extends KMappedMarker {
}
