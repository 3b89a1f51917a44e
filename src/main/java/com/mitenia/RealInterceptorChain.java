/*
 * One chain object exists for each position in the interceptor list. proceed builds the chain for
 * the next index and passes it to the interceptor at the current index, so each interceptor moves
 * the request on by calling proceed on the chain it receives.
 */
package com.mitenia;

import java.io.IOException;
import java.util.List;

public class RealInterceptorChain implements Interceptor.Chain {

    private final RealCall call;

    private final Request request;

    private final int index;

    private final List<Interceptor> interceptors;

    public RealInterceptorChain(RealCall call, Request request, List<Interceptor> interceptors, int index) {
        this.call = call;
        this.request = request;
        this.interceptors = interceptors;
        this.index = index;
    }

    @Override
    public Call call() {
        return call;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response proceed(Request request) throws IOException {
        // Past the end of the list there is no interceptor, so proceed returns null.
        if (interceptors == null || index >= interceptors.size()) {
            return null;
        }

        RealInterceptorChain next = new RealInterceptorChain(call, request, interceptors, index + 1);

        Interceptor interceptor = interceptors.get(index);

        Response response = interceptor.intercept(next);

        // A null from an interceptor becomes a NullPointerException, which RealCall does not catch
        // because it catches only IOException.
        HttpUtil.checkThrowNullPointException(response, "Interceptor returned response is null");

        return response;
    }
}
