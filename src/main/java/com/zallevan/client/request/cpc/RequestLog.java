package com.zallevan.client.request.cpc;

/** Log tag of the CPC share APIs: the simple name of the API object last built. */
public final class RequestLog {
    public static String tag = "BaseCloudApi";

    private RequestLog() {
    }
}
