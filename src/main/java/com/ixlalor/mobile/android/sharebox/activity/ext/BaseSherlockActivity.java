/*
 * Gives a screen typed access to the application and a short alias for findViewById. Unlike
 * BaseShareboxActivity, it reports no resume or pause, so its screens stay outside the PIN lock's
 * count.
 */
package com.ixlalor.mobile.android.sharebox.activity.ext;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;

/**
 * Base of screens that report resume and pause themselves.
 */
public class BaseSherlockActivity extends AppCompatActivity {

    public ShareBoxApplication getShareBoxApplication() {
        return (ShareBoxApplication) getApplication();
    }

    public View findView(int id) {
        return findViewById(id);
    }
}
