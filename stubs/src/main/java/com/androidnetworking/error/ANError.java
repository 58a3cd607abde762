/*
 * Stand-in for com.androidnetworking.error.ANError (Fast Android Networking, not served by Maven
 * Central). errorDetail tells the kind of failure: "connectionError" (no answer),
 * "responseFromServerError" (HTTP status 400 or more; errorBody is the answer) or "parseError"
 * (the answer is not what was asked for).
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorBody;
    private final String errorDetail;

    /** Made by ANRequest (the real library sets these fields through setters). */
    public ANError(String errorDetail, String errorBody, Throwable cause) {
        super(cause == null ? errorDetail : cause.toString(), cause);
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
