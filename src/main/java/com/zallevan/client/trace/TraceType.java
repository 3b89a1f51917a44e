package com.zallevan.client.trace;

/** The kind of an ELK trace; its value goes into the trace's "type" field. */
public enum TraceType {
    API_REQ("api_req"),
    CACHE("cache"),
    HOTFIX("hotfix"),
    STREAMING("streaming"),
    SUDUN_COLLECT("sudun_collect"),
    WS_UPLOAD("ws_upload");

    private final String value;

    TraceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
