// Stand-in for Fast Android Networking: a GET through OkHttp whose JSON body goes to the listener on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNetworking {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AndroidNetworking() {
    }

    public static GetRequestBuilder get(String url) {
        return new GetRequestBuilder(url);
    }

    public static class GetRequestBuilder {

        private final HttpUrl.Builder url;
        private final IllegalArgumentException badUrl;

        GetRequestBuilder(String url) {
            HttpUrl parsed = HttpUrl.parse(url);
            this.url = parsed == null ? null : parsed.newBuilder();
            this.badUrl = parsed == null ? new IllegalArgumentException("bad url: " + url) : null;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            if (url != null) {
                url.addQueryParameter(key, value);
            }
            return this;
        }

        /**
         * The tag is dropped here, while the library keeps it so requests can be cancelled by tag.
         */
        public GetRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Ignored here: every request starts at once on a cached thread pool, while the library
         * schedules requests by priority.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url == null ? null : url.build(), badUrl);
        }
    }

    public static class ANRequest {

        private final HttpUrl url;
        private final IllegalArgumentException badUrl;

        ANRequest(HttpUrl url, IllegalArgumentException badUrl) {
            this.url = url;
            this.badUrl = badUrl;
        }

        public void getAsJSONObject(final JSONObjectRequestListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            if (url == null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(null, badUrl));
                    }
                });
                return;
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    try {
                        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
                        try {
                            ResponseBody responseBody = response.body();
                            body = responseBody == null ? "" : responseBody.string();
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                        } finally {
                            response.close();
                        }
                        final JSONObject json = new JSONObject(body);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(json);
                            }
                        });
                    } catch (IOException | JSONException e) {
                        final ANError error = new ANError(body, e);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(error);
                            }
                        });
                    }
                }
            });
        }
    }
}
