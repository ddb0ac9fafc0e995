/*
 * Compares the typed PIN with the stored one. A match unlocks the application and closes this
 * screen; a mismatch clears the field and shows a toast.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.pincode;

import android.os.Bundle;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * The PIN screen of the lock: the right PIN unlocks the app, back leaves it.
 */
public class PinCodeActivity extends BaseShareboxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pincode);
        final EditText editTextPinCode = (EditText) findViewById(R.id.editTextPinCode);
        findViewById(R.id.buttonPinCodeUnlock).setOnClickListener(v -> {
            // An exact string match, with no trimming.
            if (UIUtils.getText(editTextPinCode).equals(getShareBoxApplication().getPreferencesService().getPinCode())) {
                // Unlocking before finish lets the screen underneath resume unlocked, so it
                // doesn't open this screen again.
                getShareBoxApplication().unlock();
                finish();
            } else {
                editTextPinCode.setText("");
                PopupUtils.showToast(this, R.string.PINCODE_WRONG);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes every activity below this one in the task, so back can't reach the locked
        // screens.
        finishAffinity();
    }
}
