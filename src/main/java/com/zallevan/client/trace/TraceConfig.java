package com.zallevan.client.trace;

/** Where the traces go: the ELK host, set from init's "elkDomainName" (a setting; the default is a placeholder host). */
public final class TraceConfig {

    private static volatile String traceHost = "https://elk.host.example";

    private TraceConfig() {
    }

    public static String getTraceHost() {
        return traceHost;
    }

    public static void setElkDomain(String host) {
        if (host != null && !host.isEmpty()) {
            traceHost = host;
        }
    }
}
