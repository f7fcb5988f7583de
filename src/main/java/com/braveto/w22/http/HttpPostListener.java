package com.braveto.w22.http;

/**
 * Result of HttpAsyncTask / HttpGetTask: exactly one of the two is called, on the main thread.
 */
public interface HttpPostListener {

    void onSuccess(String result);

    void onError(String message);
}
