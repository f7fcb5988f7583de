// Stand-in for afinal's FinalHttp: GET/POST through OkHttp on a background thread, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Headers sent with every later request; adding a name again replaces its value. */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private int timeoutMs = 10 * 1000;
    private int retryCount = 0;

    public FinalHttp() {
    }

    public void addHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
    }

    public void configTimeout(int timeout) {
        this.timeoutMs = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        send(url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send(url, params.getEntity(), callBack);
    }

    /** Sends a GET when postBody is null, else a POST with it. */
    private void send(final String url, final RequestBody postBody, final AjaxCallBack<String> callBack) {
        final Map<String, String> sendHeaders;
        synchronized (headers) {
            sendHeaders = new LinkedHashMap<String, String>(headers);
        }
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        final int attempts = 1 + Math.max(0, retryCount);
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Request request;
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    for (Map.Entry<String, String> header : sendHeaders.entrySet()) {
                        builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
                    }
                    if (postBody != null) {
                        builder.post(postBody);
                    }
                    request = builder.build();
                } catch (RuntimeException e) {
                    deliverFailure(main, callBack, e, 0, String.valueOf(e.getMessage()));
                    return;
                }
                IOException lastError = null;
                for (int i = 0; i < attempts; i++) {
                    try {
                        Response response = client.newCall(request).execute();
                        try {
                            ResponseBody body = response.body();
                            byte[] bytes = body == null ? new byte[0] : body.bytes();
                            MediaType type = body == null ? null : body.contentType();
                            final String text = new String(bytes, type == null ? UTF_8 : type.charset(UTF_8));
                            final long length = bytes.length;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This stub posts onLoading once per response, with the whole
                                    // length as both values, whatever the callback's progress
                                    // setting; afinal reports loading progress only when the
                                    // callback asks for it.
                                    callBack.onLoading(length, length);
                                }
                            });
                            if (response.isSuccessful()) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onSuccess(text);
                                    }
                                });
                            } else {
                                deliverFailure(main, callBack, new IOException("HTTP " + response.code() + " " + response.message()),
                                        response.code(), text);
                            }
                        } finally {
                            response.close();
                        }
                        return;
                    } catch (IOException e) {
                        lastError = e;
                    }
                }
                deliverFailure(main, callBack, lastError, 0, String.valueOf(lastError.getMessage()));
            }
        });
    }

    private static void deliverFailure(Handler main, final AjaxCallBack<String> callBack, final Throwable t, final int errorNo,
                                       final String strMsg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
