/*
 * Uploads one file as the body of a POST to the operation's resource URL, sending the item's MIME
 * type as content type and passing the request's upload progress on as progress events. After the
 * response is checked, the body is read as UTF-8 JSON and turned into the Item the server returns,
 * unless the operation was aborted meanwhile. A JSON conversion failure surfaces as an
 * IOException, so callers handle it like a network failure.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;

import java.io.File;
import java.io.IOException;

/**
 * Sends a file's bytes to the resource and returns the item the server made of it, reporting the
 * progress of the upload.
 */
public class UploadFileOperation extends ItemOperation {

    private static final long serialVersionUID = 1L;

    private final File file;
    /**
     * transient: not part of the serialized operation, so a deserialized copy holds null here.
     */
    private final transient JsonTransformer jsonTransformer;

    public UploadFileOperation(String resourceUrl, Item item, File file, JsonTransformer jsonTransformer) {
        super(resourceUrl, item);
        this.file = file;
        this.jsonTransformer = jsonTransformer;
    }

    @Override
    protected Object execute() throws AdvHttpException, IOException {
        // Items built by DatabaseService.prepareItemsForUpload have a null type when the name has
        // no extension or an unknown one, e.g. "notes", so those files go out as generic binary.
        final String mimeType = item.mimeType != null ? item.mimeType : "application/octet-stream";
        final HttpRequest request = advHttpRequester.post(resourceUrl)
                .contentType(mimeType)
                .progress((uploaded, total) -> fireProgress(total, uploaded))
                .send(file);
        advHttpRequester.check(request);
        if (isAborted()) {
            return null;
        }
        try {
            return jsonTransformer.transform(request.body("UTF-8"), new TypeToken<Item>() {
            });
        } catch (JsonTransformerException e) {
            throw new IOException(e);
        }
    }
}
