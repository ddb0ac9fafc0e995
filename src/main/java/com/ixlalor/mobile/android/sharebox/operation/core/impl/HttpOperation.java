/*
 * Base for operations that run one HTTP exchange: subclasses put the exchange in execute, and
 * start turns its exceptions into operation exceptions. The id and tag are volatile fields set
 * from outside, and abort only raises a flag that subclasses must check through isAborted.
 * Equality and hashing rest on the id alone.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.impl;

import com.crashlytics.android.Crashlytics;
import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpOperation implements Operation{
	
	private static final long serialVersionUID = 8801149280756531062L;
	
	/**
     * Operation's unique ID.
     */
    private volatile int mId;

    /**
     * Operation's tag.
     */
    private volatile String mTag;

    /**
     * Indicate whether the operation is aborted.
     */
    private final AtomicBoolean mAborted = new AtomicBoolean();
    
    @Override
    public void abort() {
        mAborted.set(true);
    }
    
    @Override
    public int getOperationId() {
        return mId;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public void setTag(String tag) {
        mTag = tag;
    }
    
    /**
     * Empty here, so progress is ignored unless a subclass overrides this.
     */
    @Override
	public void setProgressOperationHandler(ProgressHandler progressOperationHandler) {
	}

    
    @Override
    public boolean isAborted() {
        return mAborted.get();
    }
    
    @Override
    public void setOperationId(int operationId) {
        mId = operationId;
    }
    
    @Override
	public Object start() throws FailOperationException, FatalOperationException {
		try {
			return execute();
		} catch (AdvHttpException advHttpException) {
	        HttpRequest httpRequest = advHttpException.getHttpRequest();

	        try {
	            // A 404 is fatal with NOT_FOUND. If reading the status itself throws
	            // HttpRequestException, the failure is fatal with UNKNOWN; the inner catch takes
	            // only that exception, so the NOT_FOUND exception passes through it.
	            if (httpRequest.notFound()) {
	                throw new FatalOperationException(advHttpException, FatalOperationException.FatalErrorType.NOT_FOUND);
	            }
	        } catch (HttpRequest.HttpRequestException httpRequestException) {
	            throw new FatalOperationException(advHttpException, FatalOperationException.FatalErrorType.UNKNOWN);
	        }

	        // Any other status becomes a FailOperationException carrying the code, the
	        // X-Error-code header (null when the header is absent) and the body read as UTF-8.
	        final String errorCode = httpRequest.header("X-Error-code");
	        throw new FailOperationException(httpRequest.code(), errorCode, httpRequest.body("UTF-8"));
		} catch (SocketTimeoutException e) {
	        throw new FatalOperationException(e, FatalOperationException.FatalErrorType.TIME_OUT);
	    } catch (IOException e) {
	        throw new FatalOperationException(e, FatalOperationException.FatalErrorType.UNKNOWN);
	    } catch (HttpRequest.HttpRequestException e) {
	        throw new FatalOperationException(e, FatalOperationException.FatalErrorType.UNKNOWN);
	    } catch (RuntimeException ex) {
	        // Records the URL for the crash report, then rethrows the same exception unchanged.
	        Crashlytics.setString("resource_url", getResourceUrl());
	        throw ex;
	    }
	}
   
    @Override
    public String toString() {
        return "HttpOperation{" +
                "mId=" + mId +
                ", mTag='" + mTag + '\'' +
                ", resourceUrl=" + getResourceUrl()
                + '}';
    }

    @Override
    public int hashCode() {
        // Only the id counts: an operation with id 2 hashes to 31 + 2 = 33, whatever its tag or
        // URL.
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;
        return result;
    }

    @Override
    public boolean equals(Object o) {
    	if (this == o) {return true;}
        if (o == null) {return false;}
        if (!(o instanceof HttpOperation)) {return false;}
        HttpOperation other = (HttpOperation) o;
        // Two operations with the same id are equal even if they are different subclasses or
        // target different URLs.
        if (mId != other.mId) {return false;}
        return true;
    }

    /**
     * Called by {@link #start()}, the method only needs to do what the name suggests. {@link #start()} will wrap exceptions into a {@link FailOperationException}
     * or {@link FatalOperationException} if needed.
     * 
     * @return the operation's result in case of success.
     */
    protected abstract Object execute() throws AdvHttpException, IOException;
}
