package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A check box with its title and an explanation line.
 */
public class SettingsCbxView extends LinearLayout {

    public SettingsCbxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TODO [F]
    }

    public void setChecked(boolean checked) {
        // TODO [F]
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // TODO [F]
    }

    public void setExplain(String explain) {
        // TODO [F]
    }

    public void setVisible(boolean visible) {
        // TODO [F]
    }
}
