package com.ixlalor.mobile.android.sharebox.activity.settings.pincode;

import android.support.v4.app.Fragment;

/**
 * Sets, changes and removes the PIN code.
 */
public class SettingsPinCodeFragment extends Fragment {
    // TODO [G]
}
