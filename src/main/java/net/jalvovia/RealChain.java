package net.jalvovia;

import java.util.List;

/**
 * Runs a request through the interceptors; the last one (CallServer) calls the server.
 */
public class RealChain implements Interceptor.Chain {
    public Request request;
    private final List<Interceptor> interceptors;
    private final int index;

    public RealChain(List<Interceptor> interceptors, int index, Request request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public Response proceed(Request request) {
        return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request));
    }
}
