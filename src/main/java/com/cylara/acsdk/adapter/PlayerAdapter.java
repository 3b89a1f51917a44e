package com.cylara.acsdk.adapter;

/**
 * Selects the streaming feature (0 ACSDK, 1 RTSA, 2 RTSA v3) that StreamSdkW reports as the one in
 * use, and the capture features that go with it.
 */
public final class PlayerAdapter {

    private PlayerAdapter() {
    }

    public static void setPlayerType(int featureId) {
        StreamSdkW.featureId = featureId;
        StreamSdkW.StreamSdkI();
    }
}
