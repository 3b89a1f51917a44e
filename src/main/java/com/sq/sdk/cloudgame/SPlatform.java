/*
 * Holds the process-wide platform type as a plain string that defaults to "CPC". setPlatformType
 * ignores null and otherwise stores the enum's code, and isCpcPlatform compares the stored value
 * with CPC's code.
 */
package com.sq.sdk.cloudgame;

public class SPlatform {
    public static String sPlatformType = "CPC";

    public static boolean isCpcPlatform() {
        return PlatformType.CPC.getPlatform().equals(sPlatformType); //默认CPC平台
    }

    public static void setPlatformType(PlatformType platformType) {
        if (null == platformType) return;
        sPlatformType = platformType.getPlatform();
    }

    public enum PlatformType {
        SQC("SQC"), CPC("CPC");

        public String platform;

        PlatformType(String platform) {
            this.platform = platform;
        }

        public String getPlatform() {
            return platform;
        }
    }
}
