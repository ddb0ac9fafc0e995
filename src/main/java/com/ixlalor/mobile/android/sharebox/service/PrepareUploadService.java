package com.ixlalor.mobile.android.sharebox.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Turns shared URIs into files and uploads them into a folder.
 */
public class PrepareUploadService extends IntentService {

    public PrepareUploadService() {
        super("PrepareUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // TODO [C]
    }
}
