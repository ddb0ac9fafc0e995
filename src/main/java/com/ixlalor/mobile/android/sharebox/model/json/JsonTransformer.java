/*
 * Holds one Gson instance built from getGsonBuilder. Gson's runtime exceptions are turned into the
 * checked JsonTransformerException, so callers must handle bad JSON.
 */
package com.ixlalor.mobile.android.sharebox.model.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * JSON to beans and back, with Gson.
 */
public class JsonTransformer {

    /**
     * Initialized while the object is constructed, so an overriding getGsonBuilder runs before a
     * subclass's own fields are set.
     */
    private final Gson gson = getGsonBuilder().create();

    public GsonBuilder getGsonBuilder() {
        return new GsonBuilder();
    }

    /**
     * An empty text gives null.
     */
    public <T> T transform(String json, TypeToken<T> typeToken) throws JsonTransformerException {
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (RuntimeException e) {
            // Gson reports malformed or unreadable JSON with RuntimeException subclasses, which
            // are caught and wrapped here.
            throw new JsonTransformerException(e);
        }
    }

    public String transform(Object object) throws JsonTransformerException {
        try {
            return gson.toJson(object);
        } catch (RuntimeException e) {
            throw new JsonTransformerException(e);
        }
    }
}
