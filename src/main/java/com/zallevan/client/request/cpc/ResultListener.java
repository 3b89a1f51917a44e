/*
 * A callback interface that reports only whether an operation succeeded, as a single boolean.
 */
package com.zallevan.client.request.cpc;

@SuppressWarnings("unused")
public interface ResultListener {
    void onResult(boolean success);
}
