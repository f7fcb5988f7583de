// Stand-in for Fast Android Networking's ANError: a failed request, with the server's body if one came.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorBody;

    public ANError(String errorBody, Throwable cause) {
        super(cause);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
