/*
 * Gives one static entry point for trace events. It passes every argument through unchanged to
 * CloudAppClient.tracerElk.
 */
package com.sq.sdk.cloudgame.trace;

import android.os.Bundle;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.trace.TraceType;

public final class TraceHelper {

    public static void traceLog(TraceType type,
                                 String name,
                                 int errorCode,
                                 String errorMsg,
                                 String userPhoneId,
                                 Bundle extras){
        CloudAppClient.tracerElk(type, name, errorCode, errorMsg, userPhoneId, extras);
    }
}
