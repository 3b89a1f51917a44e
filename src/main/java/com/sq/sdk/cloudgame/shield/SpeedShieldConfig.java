/*
 * Holds the six string settings that are passed to speedShieldCheck. The fields are public and
 * mutable.
 */
package com.sq.sdk.cloudgame.shield;

public final class SpeedShieldConfig {

    public String appId;
    public String appKey;
    public String serverToken;
    public String domainName;
    public String signKey;
    public String tenantId;

    /**
     * The parameter order differs from the field order: tenantId is the fourth argument and
     * domainName the fifth, so swapping them compiles silently.
     */
    public SpeedShieldConfig(String appId,
                             String appKey,
                             String serverToken,
                             String tenantId,
                             String domainName,
                             String signKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.serverToken = serverToken;
        this.tenantId = tenantId;
        this.domainName = domainName;
        this.signKey = signKey;
    }

}
