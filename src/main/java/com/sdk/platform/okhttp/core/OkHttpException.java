/*
 * Unchecked exception for this HTTP layer; each constructor passes its arguments straight to
 * RuntimeException, so callers need not declare it.
 */
package com.sdk.platform.okhttp.core;

public class OkHttpException extends RuntimeException {

    public OkHttpException() {
    }

    public OkHttpException(String message) {
        super(message);
    }

    public OkHttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public OkHttpException(Throwable cause) {
        super(cause);
    }

    public OkHttpException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
