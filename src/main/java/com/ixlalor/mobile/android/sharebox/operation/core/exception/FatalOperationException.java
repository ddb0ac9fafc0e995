package com.ixlalor.mobile.android.sharebox.operation.core.exception;

/**
 * The operation could not be carried out: not found, timed out or an unknown failure.
 */
public class FatalOperationException extends OperationException {

    public enum FatalErrorType {
        NOT_FOUND, UNKNOWN, TIME_OUT
    }

    private final FatalErrorType type;

    public FatalOperationException(Throwable cause, FatalErrorType type) {
        super(cause);
        this.type = type;
    }

    public FatalErrorType getType() {
        return type;
    }
}
