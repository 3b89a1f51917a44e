package com.zallevan.client.request.cpc.resp;

/** The "data" of a CPC apply / phone-status answer (read by Gson): the apply status, the device given and the backend's message. */
public class RespDataBean {
    public int status;
    public String deviceId;
    public String message;

    public int getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMessage() {
        return message;
    }
}
