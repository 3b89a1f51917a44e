package net.jalvovia;

/**
 * Interceptor.
 */
public interface Interceptor2 {
    /**
     * chain.
     */
    interface Chain {
    }

    /**
     * Chain interception.
     * @param chain chain.
     * @return Response2.
     */
    Response2 intercept(Chain chain);
}
