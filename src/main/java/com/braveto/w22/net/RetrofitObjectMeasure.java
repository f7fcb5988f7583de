package com.braveto.w22.net;

import com.braveto.w22.utils.HttpUtil;

import retrofit2.Retrofit;

/**
 * Retrofit for the measurement actions of the servlet server (base
 * HttpUtil.getURLWithActionNameRead("")), used with RetroJson / RetroJsonNewSleep.
 */
public class RetrofitObjectMeasure {

    private static Retrofit retrofit;

    private static String baseUrl;

    /**
     * Built again when the server setting has changed since the last call.
     */
    public static synchronized Retrofit getInstance() {
        String url = HttpUtil.getURLWithActionNameRead("");
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(new RetrofitObject.StringGsonConverterFactory())
                    .callbackExecutor(RetrofitObject.MAIN_THREAD)
                    .build();
        }
        return retrofit;
    }
}
