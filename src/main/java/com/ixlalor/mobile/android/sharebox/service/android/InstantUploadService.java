package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Uploads the new camera media.
 */
public class InstantUploadService extends IntentService {

    public InstantUploadService() {
        super("InstantUploadService");
    }

    public static void cancelAll(Context context) {
        // TODO [F]
    }

    public static void stop(Context context) {
        // TODO [F]
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // TODO [F]
    }
}
