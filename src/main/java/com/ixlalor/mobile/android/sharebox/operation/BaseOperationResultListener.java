/*
 * All three callbacks do nothing here, so subclasses override only what they need.
 * OperationService.answer passes the result with an unchecked cast to T.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

/**
 * Called on the main thread: operationFinished or operationFailed, then operationTerminated.
 */
public class BaseOperationResultListener<T> {

    public void operationFinished(Operation operation, T result) {
    }

    public void operationFailed(Operation operation, OperationException e) {
    }

    public void operationTerminated(Operation operation) {
    }
}
