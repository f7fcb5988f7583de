package com.braveto.w22.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls (run them off the main thread). Parameters go as a form body; the
 * stored bearer token goes as "Authorization" on every call. Each call returns the reply body,
 * or "" when there is no successful reply.
 */
public class RestHelper {

    private static final String TAG = "RestHelper";

    private static RestHelper restHelper;

    private final OkHttpClient client;

    private RestHelper() {
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized RestHelper getInstance() {
        if (restHelper == null) {
            restHelper = new RestHelper();
        }
        return restHelper;
    }

    /**
     * POSTs params (may be null) as a form.
     */
    public String postCall(Context context, String url, Map<String, String> params) {
        return postCallWithHeader(context, url, params, null);
    }

    /**
     * POSTs params (may be null) as a form, with the given extra headers (may be null).
     */
    public String postCallWithHeader(Context context, String url, Map<String, String> params,
                                     Map<String, String> headers) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request.Builder builder = newRequest(context, url, headers);
        if (builder == null) {
            return "";
        }
        return execute(builder.post(body.build()).build());
    }

    /**
     * GETs url.
     */
    public String getCall(Context context, String url) {
        Request.Builder builder = newRequest(context, url, null);
        if (builder == null) {
            return "";
        }
        return execute(builder.get().build());
    }

    /**
     * Time-zone headers of the PHP API: "time-zone" = raw offset, "time-dst" = DST savings of
     * the default zone, both in ms.
     */
    public Map<String, String> getHeaders() {
        TimeZone tz = TimeZone.getDefault();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("time-zone", String.valueOf(tz.getRawOffset()));
        headers.put("time-dst", String.valueOf(tz.getDSTSavings()));
        return headers;
    }

    /**
     * A request builder for url with the bearer token and the extra headers, or null when url
     * is not an http(s) URL.
     */
    private Request.Builder newRequest(Context context, String url, Map<String, String> headers) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(HttpUtil.resolve(url));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad url " + url);
            return null;
        } catch (NullPointerException e) {
            Log.e(TAG, "no url");
            return null;
        }
        String token = PrefUtilHelper.getBearerToken(context);
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private String execute(Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                Log.e(TAG, request.url() + " -> " + response.code());
                return "";
            }
            return response.body().string();
        } catch (IOException e) {
            Log.e(TAG, request.url() + " -> " + e);
            return "";
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
