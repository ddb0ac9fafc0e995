package com.ixlalor.mobile.android.sharebox.activity.main;

import android.os.Bundle;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

/**
 * The launcher: the login screen first, then the folder view.
 */
public class MainActivity extends BaseShareboxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getShareBoxApplication().getPreferencesService().containsCredentials()) {
            startActivity(ShareBoxApplication.loginActivityIntent(this));
            finish();
            return;
        }
        // TODO [B] the folder view
    }
}
