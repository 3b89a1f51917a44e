/*
 * Plain holder for one cloud device's identifiers and the temporary credentials used to look it
 * up.
 */
package com.sq.sdk.cloudgame;

public class ScreenshotDevice
{
    public SPlatform.PlatformType platform;

    public String userPhoneId;

    public String tempToken;

    public String tempSecret;

    public String userId;
}
