/*
 * Holds the one shared Retrofit client for the PHP API and rebuilds it whenever HttpUtil reports a
 * different base URL; the lock keeps two threads from building it at once. Its main-thread
 * executor and converter factory are reused by RetrofitObjectMeasure, so both clients decode
 * replies and deliver callbacks the same way.
 */
package com.braveto.w22.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import com.braveto.w22.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit for the PHP API (base HttpUtil.getPHPUrlWithAction("")). utils.RetrofitObject is the
 * same object under the name the sleep screens import.
 */
public class RetrofitObject {

    /**
     * Cached client, built by getInstance; read and replaced only under the class lock.
     */
    private static Retrofit retrofit;

    /**
     * The URL the cached client was built for, compared on each call to spot a changed server
     * setting.
     */
    private static String baseUrl;

    /**
     * Callbacks run on the main thread, where the screens' callbacks touch their views.
     */
    static final Executor MAIN_THREAD = new Executor() {
        // Bound to the main looper once, when the class loads.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting queues the callback even when already on the main thread, so it runs after
            // the current main-thread work finishes.
            handler.post(command);
        }
    };

    /**
     * Built again when the server setting has changed since the last call.
     */
    public static synchronized Retrofit getInstance() {
        String url = HttpUtil.getPHPUrlWithAction("");
        // For example, after the setting moves from one server to another, url differs from
        // baseUrl and a new client is built; calls already made keep the old one.
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            // Retrofit rejects a base URL whose path does not end in "/", so
            // HttpUtil.getPHPUrlWithAction("") must return one that does.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(new StringGsonConverterFactory())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
        }
        return retrofit;
    }

    /**
     * Reads String replies as the plain body and every other type with Gson; writes String
     * parts as text/plain and other bodies as JSON.
     */
    public static class StringGsonConverterFactory extends Converter.Factory {

        private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

        private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

        private final Gson gson = new Gson();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            if (type == String.class) {
                return new Converter<ResponseBody, String>() {
                    @Override
                    public String convert(ResponseBody value) throws IOException {
                        try {
                            // Reads the whole body as text, without parsing.
                            return value.string();
                        } finally {
                            // Closing in finally frees the connection even when reading throws.
                            value.close();
                        }
                    }
                };
            }
            // The adapter is looked up once per converter, not on each reply.
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    try {
                        // A body that is not valid JSON for the type makes Gson throw, and that
                        // failure reaches the call's error path.
                        return adapter.fromJson(value.charStream());
                    } finally {
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                              Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations,
                                                              Retrofit retrofit) {
            if (type == String.class) {
                return new Converter<String, RequestBody>() {
                    @Override
                    public RequestBody convert(String value) {
                        // The string is sent raw, without JSON quoting.
                        return RequestBody.create(TEXT, value);
                    }
                };
            }
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    // A null body object is written as the JSON text null.
                    return RequestBody.create(JSON, gson.toJson(value));
                }
            };
        }
    }
}
