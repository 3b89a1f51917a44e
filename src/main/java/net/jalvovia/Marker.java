package net.jalvovia;

/**
 * type marker.
 */
public interface Marker {
}
