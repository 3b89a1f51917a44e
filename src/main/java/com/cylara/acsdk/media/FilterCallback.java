/*
 * Single-method callback taking one typed argument, used for events and factories.
 */
package com.cylara.acsdk.media;

public interface FilterCallback<T> {
    void call(T t);
}
