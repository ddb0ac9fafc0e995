/*
 * Common base of the failed and fatal operation errors, so one catch handles both.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.exception;

public class OperationException extends Exception {

    public OperationException(String message) {
        super(message);
    }

    public OperationException(Throwable cause) {
        super(cause);
    }
}
