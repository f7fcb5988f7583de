package com.braveto.w22.http;

import android.util.Log;

/**
 * Outcome of one HTTP request: the HTTP status, the reply body and, when the request did not
 * get through, the connection error and its exception.
 */
public class HttpServerResponse {

    private static final String TAG = "HttpServerResponse";

    /**
     * HTTP status code (0 when no reply came).
     */
    public int mstatus;

    private String serverResponse;

    private boolean connectionError;

    private Exception exception;

    public HttpServerResponse() {
    }

    /**
     * @param connectionError true when no reply was obtained
     */
    public HttpServerResponse(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public void setServerResponse(String serverResponse) {
        this.serverResponse = serverResponse;
    }

    public void setConnectionError(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public void setexception(Exception exception) {
        this.exception = exception;
    }

    /**
     * True when the request did not get through; an answer with another status than 200 is
     * not an error here (check mstatus).
     */
    public boolean hasError() {
        return connectionError;
    }

    /**
     * The reply body (null when none was read).
     */
    public String response() {
        return serverResponse;
    }

    /**
     * Why the request failed: the exception message, or the HTTP status.
     */
    public String error() {
        if (exception != null && exception.getMessage() != null) {
            return exception.getMessage();
        }
        if (connectionError) {
            return "connection error";
        }
        return "http status " + mstatus;
    }

    public void print() {
        Log.v(TAG, "status " + mstatus + ", error " + connectionError + ", response " + serverResponse);
        if (exception != null) {
            Log.v(TAG, "exception", exception);
        }
    }
}
