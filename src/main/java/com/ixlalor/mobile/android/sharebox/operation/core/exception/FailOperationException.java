/*
 * Carries the HTTP status, the X-Error-code value and the response body of a failed request.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.exception;

/**
 * The server answered with an error status.
 */
public class FailOperationException extends OperationException {

    private final int code;
    private final String errorCode;
    private final String body;

    public FailOperationException(int code, String errorCode, String body) {
        // E.g. code 403 with error code "quota" gives "HTTP 403 X-Error-code=quota"; a null error
        // code prints as "null".
        super("HTTP " + code + " X-Error-code=" + errorCode);
        this.code = code;
        this.errorCode = errorCode;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getBody() {
        return body;
    }
}
