package com.braveto.w22.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Apache HttpClient for HttpAsynctask. Each call gets its own client (HttpAsynctask casts it to
 * DefaultHttpClient and sets its own timeouts and retry handler on it).
 */
public class HttpClientHelper {

    public static HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }
}
