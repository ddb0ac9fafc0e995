/*
 * A settings screen that shows SettingsDeveloperFragment under the DEVELOPER_SETTINGS title
 * through SettingsHostActivity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.developer;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.settings.SettingsHostActivity;

/**
 * Settings screen hosting SettingsDeveloperFragment.
 */
public class SettingsDeveloperActivity extends SettingsHostActivity {

    public SettingsDeveloperActivity() {
        super(SettingsDeveloperFragment.class, R.string.DEVELOPER_SETTINGS);
    }
}
