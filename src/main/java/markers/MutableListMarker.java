package markers;

import kotlin.jvm.internal.markers.KMutableList;

/** Kotlin's marker for a mutable list seen from Java. */
public interface MutableListMarker extends KMutableList {
}
