/*
 * Makes every screen built on it take part in the application's PIN lock by reporting each resume
 * and pause.
 */
package com.ixlalor.mobile.android.sharebox.activity.ext;

import android.support.v7.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;

/**
 * Base of the app's screens: reports resume and pause to the application.
 */
public class BaseShareboxActivity extends AppCompatActivity {

    public ShareBoxApplication getShareBoxApplication() {
        return (ShareBoxApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getShareBoxApplication().notifyActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the resume above, keeping the application's count of resumed screens balanced,
        // and restarts its one-second background check.
        getShareBoxApplication().notifyActivityPause(this);
    }
}
