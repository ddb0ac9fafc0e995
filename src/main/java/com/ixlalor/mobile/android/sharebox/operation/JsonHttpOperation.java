/*
 * execute sends one request through the requester and decodes the answer text with the operation's
 * TypeToken. A GET goes through checkAndRepeat, while any other method is built from the complete
 * URL, configured, given an optional JSON body and then passed to check. JSON failures in either
 * direction are reported as IOException.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;

import java.io.IOException;

/**
 * Http operation whose answer is JSON, returned as a bean (null for an empty answer). A GET is
 * repeated once on a timeout; other methods are sent once.
 */
public class JsonHttpOperation<T> extends AbstractHttpOperation {

    private static final long serialVersionUID = 1L;

    private final String method;
    /**
     * The transformer, the type and the body are transient, so after deserialization only the
     * method and the URL remain.
     */
    private final transient JsonTransformer jsonTransformer;
    private final transient TypeToken<T> typeToken;

    private final transient Object body;

    public JsonHttpOperation(String method, String resourceUrl, JsonTransformer jsonTransformer, TypeToken<T> typeToken) {
        this(method, resourceUrl, jsonTransformer, typeToken, null);
    }

    /**
     * @param body sent as JSON, when not null.
     */
    public JsonHttpOperation(String method, String resourceUrl, JsonTransformer jsonTransformer, TypeToken<T> typeToken,
                             Object body) {
        super(resourceUrl);
        this.method = method;
        this.jsonTransformer = jsonTransformer;
        this.typeToken = typeToken;
        this.body = body;
    }

    @Override
    protected Object execute() throws AdvHttpException, IOException {
        try {
            final HttpRequest request;
            if (HttpRequest.METHOD_GET.equals(method)) {
                // The request is passed as a lambda so that checkAndRepeat creates it itself.
                request = advHttpRequester.checkAndRepeat(() -> advHttpRequester.get(resourceUrl).acceptCharset("UTF-8"));
            } else {
                request = advHttpRequester.configure(new HttpRequest(advHttpRequester.buildCompleteURL(resourceUrl), method));
                if (body != null) {
                    // A null body sends neither content nor a JSON content type, as in a plain
                    // DELETE. A non-null body is serialized with the same transformer that decodes
                    // the answer.
                    request.contentType(HttpRequest.CONTENT_TYPE_JSON, "UTF-8").send(jsonTransformer.transform(body));
                }
                advHttpRequester.check(request);
            }
            // The answer is read as UTF-8 before decoding; an empty answer decodes to null, which
            // is what a Void type receives.
            return jsonTransformer.transform(request.body("UTF-8"), typeToken);
        } catch (JsonTransformerException e) {
            // Wrapped as IOException because that is the checked type execute declares besides
            // AdvHttpException.
            throw new IOException(e);
        }
    }
}
