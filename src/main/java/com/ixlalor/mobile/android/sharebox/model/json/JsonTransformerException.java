/*
 * Checked wrapper that JsonTransformer throws for a Gson failure.
 */
package com.ixlalor.mobile.android.sharebox.model.json;

public class JsonTransformerException extends Exception {
    public JsonTransformerException(Throwable cause) {
        super(cause);
    }
}
