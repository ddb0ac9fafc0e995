/*
 * Runs an HTTP GET on its resource URL and reports success as a Boolean, which is false whenever
 * the operation was aborted.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;

/**
 * Http get operation
 * 
 */
public class GetHttpOperation extends AbstractHttpOperation {

    private static final long serialVersionUID = -1375417222385082466L;

    protected GetHttpOperation(String resourceUrl) {
        super(resourceUrl);
    }

    @Override
    public Object execute() {
        // The requester receives a builder rather than a built request, so it creates the GET with
        // a UTF-8 Accept-Charset header itself.
        AdvHttpRequester.HttpRequestBuilder httpRequestBuilder = new AdvHttpRequester.HttpRequestBuilder() {
            
            @Override
            public HttpRequest build() {
                HttpRequest httpRequest = advHttpRequester.get(resourceUrl);
                httpRequest.acceptCharset("UTF-8");
                return httpRequest;
            }
        };

        final boolean ok = advHttpRequester.checkAndRepeat(httpRequestBuilder).ok();
        // Checked after the request has finished: an aborted operation returns false even if the
        // server answered OK.
        if (isAborted()) {
            return false;
        }
        return ok;
    }

}
