/*
 * Sends requests off the main thread. Each send wraps an ApiConfig and a RequestExecutor in a
 * RequestTask, which runs execute on AsyncTask's shared thread pool and hands the response to a
 * callback.
 */
package com.sq.api;

import android.os.AsyncTask;

import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;

import java.util.Map;

public class RequestSender {

    public static void send(final ApiConfig apiConfig, RequestExecutor executor, ResponseCallback callback) {
        RequestTask task = new RequestTask(apiConfig, executor, callback);
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of one after another on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void send(final ApiConfig apiConfig, final String path, final String body, ResponseCallback callback) {
        send(apiConfig, path, body, null, callback);
    }

    public static void send(final ApiConfig apiConfig, final String path, final String body, Map<String, String> headers, ResponseCallback callback) {
        // No method is set here, so the executor falls back to POST.
        RequestExecutor executor = new RequestExecutor.Builder()
                .path(path)
                .headers(headers)
                .body(body)
                .build();
        send(apiConfig, executor, callback);
    }


    public static class RequestTask extends AsyncTask<Object, Object, HttpResponse> {

        public ResponseCallback callback;
        public RequestExecutor executor;
        public ApiConfig apiConfig;

        public RequestTask(ApiConfig apiConfig, RequestExecutor executor, ResponseCallback callback) {
            this.apiConfig = apiConfig;
            this.executor = executor;
            this.callback = callback;
        }

        @Override
        public HttpResponse doInBackground(Object... objects) {
            // Runs on a pool thread; the result is null when apiConfig is null.
            return executor.execute(apiConfig);
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        /**
         * onPostExecute runs on the main thread, so the callback may touch the UI. The callback
         * also receives a null result when execute returned null.
         */
        @Override
        public void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onResponse(result);
            }
        }
    }
}
