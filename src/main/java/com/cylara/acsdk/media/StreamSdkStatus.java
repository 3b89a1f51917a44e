package com.cylara.acsdk.media;

/** The last status code a stage of the pipeline reported (e.g. 46: publishing started). */
public final class StreamSdkStatus {
    public volatile int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
