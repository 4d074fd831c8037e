package com.velmenia.mobile.network.responses;

/**
 * A failed call as the contracts receive it: the message to show (already translated where the
 * caller translated it) and the HTTP status code, or 500 for local errors.
 */
public class FailureResult {

    private String message;
    private int statusCode;

    public FailureResult(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "FailureResult{code=" + statusCode + ", message=" + message + "}";
    }
}
