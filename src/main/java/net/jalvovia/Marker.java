package net.jalvovia;

/**
 * type marker.
 */
public interface Marker {

    /**
     * the request failed.
     */
    void onFailure(int state, String msg, Throwable e);

    /**
     * the server answered.
     */
    void onResponse(Response response);
}
