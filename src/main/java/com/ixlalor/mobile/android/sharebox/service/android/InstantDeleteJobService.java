/*
 * Runs once a day through JobScheduler and, only while the instant delete preference is on, has
 * the InstantDeleteManager delete the local files instant upload has recorded as sent. The work
 * runs on its own thread, which reports the job finished when it is done.
 */
package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;

/**
 * The daily job that frees the space of the media already instant-uploaded, when instant delete is
 * enabled (default preference R.string.key_instant_delete_enabled).
 */
public class InstantDeleteJobService extends JobService {

    static final int JOB_ID = 1002;
    private static final long PERIOD_MS = 24 * 60 * 60 * 1000;

    static void schedule(Context context) {
        context.getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(JOB_ID,
                new ComponentName(context, InstantDeleteJobService.class)).setPeriodic(PERIOD_MS).build());
    }

    public static void cancel(Context context) {
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Off by default: with the preference unset, the job returns at once and does no work.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_instant_delete_enabled), false)) {
            return false;
        }
        // JobService callbacks run on the main thread, so the file deletion moves to a new thread.
        new Thread(() -> {
            ((ShareBoxApplication) getApplication()).getInstantDeleteManager().cleanUp();
            jobFinished(params, false);
        }).start();
        // true keeps the job alive until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped run is not rescheduled.
        return false;
    }
}
