/*
 * Global switch read by LoggingInterceptor on each call; false disables logging.
 */
package net.jalvovia;

public class LogSettings {
    public static boolean enabled = false;
}
