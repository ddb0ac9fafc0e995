package com.ixlalor.mobile.android.sharebox.activity.login;

import android.os.Bundle;

import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

/**
 * The login screen.
 */
public class LoginActivity extends BaseShareboxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO [B] login and password
    }
}
