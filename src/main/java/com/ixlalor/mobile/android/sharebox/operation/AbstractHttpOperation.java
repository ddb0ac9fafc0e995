/*
 * Base for operations addressed by one resource URL. The requester is not a constructor argument;
 * OperationService sets it before the operation starts.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.operation.core.impl.HttpOperation;

/**
 * An HTTP operation on one resource of the server, sent through the app's requester.
 */
public abstract class AbstractHttpOperation extends HttpOperation {

    private static final long serialVersionUID = 1L;

    protected final String resourceUrl;

    /**
     * Transient, so a serialized operation loses it and needs setAdvHttpRequester again before
     * execute can use it.
     */
    protected transient AdvHttpRequester advHttpRequester;

    protected AbstractHttpOperation(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setAdvHttpRequester(AdvHttpRequester advHttpRequester) {
        this.advHttpRequester = advHttpRequester;
    }

    @Override
    public String getResourceUrl() {
        return resourceUrl;
    }
}
