package net.jalvovia;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends requests on the dispatcher's threads and answers on the main thread.
 */
public class HttpClient {
    public final List<Interceptor> interceptors;
    public final Dispatcher dispatcher = new Dispatcher();

    HttpClient(Builder builder) {
        interceptors = new ArrayList<>(builder.interceptors);
        interceptors.add(new LoggingInterceptor());
        interceptors.add(new CallServer());
    }

    /** Runs the call and hands the result to callBack (may be null) on the main thread. */
    public void enqueue(final Request request, final Marker callBack) {
        dispatcher.executor.execute(() -> {
            try {
                final Response response = new RealChain(interceptors, 0, request).proceed(request);
                if (callBack != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onResponse(response));
                }
            } catch (final Exception e) {
                if (callBack != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onFailure(0, String.valueOf(e.getMessage()), e));
                }
            }
        });
    }

    public static class Builder {
        final List<Interceptor> interceptors = new ArrayList<>();

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
