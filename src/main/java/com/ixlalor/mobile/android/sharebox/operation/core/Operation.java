/*
 * Contract of a serializable, abortable unit of work with an id, a tag, a resource URL and a
 * progress handler; start runs it and either returns its result or throws one of the two operation
 * failures.
 */
package com.ixlalor.mobile.android.sharebox.operation.core;

import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;

import java.io.Serializable;

/**
 * A unit of work that OperationService runs off the main thread.
 */
public interface Operation extends Serializable {

    void abort();

    boolean isAborted();

    int getOperationId();

    void setOperationId(int operationId);

    String getTag();

    void setTag(String tag);

    void setProgressOperationHandler(ProgressHandler progressOperationHandler);

    String getResourceUrl();

    Object start() throws FailOperationException, FatalOperationException;
}
