package net.jalvovia;

/**
 * Interceptor.
 */
public interface Interceptor {
    /**
     * chain.
     */
    interface Chain {
        Response proceed(Request request);
    }

    /**
     * Chain interception.
     * @param chain chain.
     * @return Response.
     */
    Response intercept(Chain chain);
}
