/*
 * Receives progress as the file size first, then the amount done.
 */
package com.ixlalor.mobile.android.sharebox.operation.core.service;

public interface ProgressHandler {
    void progress(Long fileSize, Long done);
}
