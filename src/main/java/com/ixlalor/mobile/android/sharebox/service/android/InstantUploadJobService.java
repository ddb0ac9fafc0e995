/*
 * Registers a periodic JobScheduler job that starts InstantUploadService each time it fires, and
 * schedules the daily instant delete job alongside it. The network requirement comes from the
 * Wi-Fi-only preference at scheduling time, so a change to that preference takes effect only when
 * scheduleAndStart runs again.
 */
package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;

/**
 * The periodic job that starts the instant upload, on an unmetered network when Wi-Fi only is on.
 */
public class InstantUploadJobService extends JobService {

    static final int JOB_ID = 1001;
    private static final long PERIOD_MS = 15 * 60 * 1000;

    /**
     * Schedules the upload job (and the instant delete one) and starts an upload now.
     */
    public static void scheduleAndStart(Context context) {
        final boolean wifiOnly = ((ShareBoxApplication) context.getApplicationContext())
                .getApplicationPreference().instantUploadWifi().get();
        final JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, InstantUploadJobService.class))
                .setRequiredNetworkType(wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(PERIOD_MS)
                .build();
        // Scheduling with an existing JOB_ID replaces that job, so repeated calls keep a single
        // upload job.
        context.getSystemService(JobScheduler.class).schedule(job);
        InstantDeleteJobService.schedule(context);
        // Uploads at once instead of waiting for the first period.
        context.startService(new Intent(context, InstantUploadService.class));
    }

    public static void cancel(Context context) {
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, InstantUploadService.class));
        // false: the service does the upload itself, so the job counts as finished once the
        // service has been started.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
