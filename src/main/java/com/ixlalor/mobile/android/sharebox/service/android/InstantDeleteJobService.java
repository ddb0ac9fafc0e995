package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

/**
 * The job that frees the space of instant-uploaded media.
 */
public class InstantDeleteJobService extends JobService {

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
