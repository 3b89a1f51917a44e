package com.calvevia.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行请求，结果回到主线程；2xx 为成功
 */
public class RequestManager {

    private static RequestManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void excute(final HttpClient client, final RequestBase request, final Response response) {
        executor.execute(() -> {
            try {
                Object[] result = client.execute(request);
                int status = (Integer) result[0];
                if (status >= 200 && status < 300) {
                    handler.post(() -> response.onSuccess(status, (String) result[1], (String) result[2]));
                } else {
                    handler.post(() -> response.onFailure(status, (String) result[2]));
                }
            } catch (Exception e) {
                handler.post(() -> response.onFailure(-1, String.valueOf(e)));
            }
        });
    }
}
