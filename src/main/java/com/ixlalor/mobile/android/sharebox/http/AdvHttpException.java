/*
 * Carries a failed kevinsawicki HttpRequest together with its cause. Its message comes only from
 * the method and URL given through the setters after construction.
 */
package com.ixlalor.mobile.android.sharebox.http;

import com.github.kevinsawicki.http.HttpRequest;
import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;

/**
 * An HTTP request that failed or answered an error status.
 */
public class AdvHttpException extends Exception {

    /**
     * Transient, so it is dropped if the exception is serialized, and getHttpRequest then returns
     * null.
     */
    private final transient HttpRequest httpRequest;
    private String requestMethod;
    private String requestUrl;

    public AdvHttpException(HttpRequestException cause, HttpRequest httpRequest) {
        super(cause);
        this.httpRequest = httpRequest;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public String getMessage() {
        // Gives "null null" until both setters have been called; the cause's own message is not
        // part of this text.
        return requestMethod + " " + requestUrl;
    }
}
