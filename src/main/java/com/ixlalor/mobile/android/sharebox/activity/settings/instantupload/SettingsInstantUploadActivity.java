/*
 * A settings screen that shows SettingsInstantUploadFragment under the INSTANT_UPLOAD title
 * through SettingsHostActivity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.SettingsHostActivity;

/**
 * Settings screen hosting SettingsInstantUploadFragment.
 */
public class SettingsInstantUploadActivity extends SettingsHostActivity {

    public SettingsInstantUploadActivity() {
        super(SettingsInstantUploadFragment.class, R.string.INSTANT_UPLOAD);
    }
}
