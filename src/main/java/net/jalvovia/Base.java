package net.jalvovia;

/**
 * type marker.
 */
public abstract class Base {
}
