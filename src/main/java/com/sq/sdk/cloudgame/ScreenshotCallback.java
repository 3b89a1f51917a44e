/*
 * Declares an interface with no methods for an implementer to provide.
 */
package com.sq.sdk.cloudgame;

public interface ScreenshotCallback
{
}
