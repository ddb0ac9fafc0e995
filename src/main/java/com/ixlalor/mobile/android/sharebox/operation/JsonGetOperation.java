package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;

import java.io.IOException;

/**
 * Http get operation whose answer is JSON, returned as a bean.
 */
public class JsonGetOperation<T> extends AbstractHttpOperation {

    private static final long serialVersionUID = 1L;

    private final transient JsonTransformer jsonTransformer;
    private final transient TypeToken<T> typeToken;

    public JsonGetOperation(String resourceUrl, JsonTransformer jsonTransformer, TypeToken<T> typeToken) {
        super(resourceUrl);
        this.jsonTransformer = jsonTransformer;
        this.typeToken = typeToken;
    }

    @Override
    protected Object execute() throws IOException {
        final HttpRequest request = advHttpRequester.checkAndRepeat(
                () -> advHttpRequester.get(resourceUrl).acceptCharset("UTF-8"));
        try {
            return jsonTransformer.transform(request.body("UTF-8"), typeToken);
        } catch (JsonTransformerException e) {
            throw new IOException(e);
        }
    }
}
