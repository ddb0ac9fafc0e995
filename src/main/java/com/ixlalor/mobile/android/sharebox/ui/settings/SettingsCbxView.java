/*
 * Builds a vertical row in code: a check box labelled from the android:text attribute, then a
 * hidden explanation line. The setters forward to the check box or reveal the explanation, and
 * setVisible shows or hides the whole row.
 */
package com.ixlalor.mobile.android.sharebox.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings line: a check box with its title (android:text) and an explanation line under it.
 */
public class SettingsCbxView extends LinearLayout {

    private final CheckBox checkBox;
    private final TextView explain;

    public SettingsCbxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Reads only android:text. Index 0 is its place in this one-entry array, and recycle must
        // follow once it is read.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        checkBox = new CheckBox(context);
        checkBox.setText(a.getText(0));
        a.recycle();
        explain = new TextView(context);
        explain.setVisibility(GONE);
        addView(checkBox);
        addView(explain);
    }

    /**
     * If the state changes, this also fires any listener set through setOnCheckedChangeListener.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Any call, even with empty text, makes the line show.
     */
    public void setExplain(String text) {
        explain.setText(text);
        explain.setVisibility(VISIBLE);
    }

    public void setVisible(boolean visible) {
        // GONE also removes the row's space from the layout.
        setVisibility(visible ? VISIBLE : GONE);
    }
}
