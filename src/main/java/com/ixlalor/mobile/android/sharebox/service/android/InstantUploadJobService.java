package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

/**
 * The job that starts the instant upload.
 */
public class InstantUploadJobService extends JobService {

    public static void scheduleAndStart(Context context) {
        // TODO [F]
    }

    public static void cancel(Context context) {
        // TODO [F]
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // TODO [F]
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
