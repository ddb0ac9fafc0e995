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
    private final transient JsonTransformer jsonTransformer;
    private final transient TypeToken<T> typeToken;

    public JsonHttpOperation(String method, String resourceUrl, JsonTransformer jsonTransformer, TypeToken<T> typeToken) {
        super(resourceUrl);
        this.method = method;
        this.jsonTransformer = jsonTransformer;
        this.typeToken = typeToken;
    }

    @Override
    protected Object execute() throws AdvHttpException, IOException {
        final HttpRequest request;
        if (HttpRequest.METHOD_GET.equals(method)) {
            request = advHttpRequester.checkAndRepeat(() -> advHttpRequester.get(resourceUrl).acceptCharset("UTF-8"));
        } else {
            request = advHttpRequester.configure(new HttpRequest(advHttpRequester.buildCompleteURL(resourceUrl), method));
            advHttpRequester.check(request);
        }
        try {
            return jsonTransformer.transform(request.body("UTF-8"), typeToken);
        } catch (JsonTransformerException e) {
            throw new IOException(e);
        }
    }
}
