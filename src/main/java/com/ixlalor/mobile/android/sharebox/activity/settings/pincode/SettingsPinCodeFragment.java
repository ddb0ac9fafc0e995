/*
 * Settings screen that switches the PIN lock on or off through PreferencesService. onCreate
 * fetches the service so that it is ready when onViewCreated reads hasPinCode from it.
 * onViewCreated binds the checkbox, the entry layout and the two PIN fields, then wires the
 * checkbox and the save button. Checking the box only clears and shows the fields, so nothing is
 * stored until savePinCode accepts the entry. If the user leaves before saving, the box comes back
 * unchecked on the next visit because it mirrors the stored state.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.pincode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * The PIN code lock switch: turning it on asks for a 4-digit PIN twice, turning it off removes
 * the PIN.
 */
public class SettingsPinCodeFragment extends MainActivityFragment {

    /**
     * Exact length savePinCode accepts, so "123" and "12345" are both refused.
     */
    private static final int PIN_LENGTH = 4;

    private PreferencesService preferencesService;
    private CheckBox checkBoxPinCode;
    private View layoutPinCode;
    private EditText editTextPinCode;
    private EditText editTextPinCodeConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesService = getShareBoxApplication().getPreferencesService();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pincode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkBoxPinCode = (CheckBox) findView(R.id.checkBoxPinCode);
        layoutPinCode = findView(R.id.layoutPinCode);
        editTextPinCode = (EditText) findView(R.id.editTextPinCode);
        editTextPinCodeConfirm = (EditText) findView(R.id.editTextPinCodeConfirm);

        // Set before the listener is attached on the next line, so restoring the stored state
        // neither clears the fields nor removes the PIN.
        checkBoxPinCode.setChecked(preferencesService.hasPinCode());
        checkBoxPinCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editTextPinCode.setText("");
                editTextPinCodeConfirm.setText("");
                layoutPinCode.setVisibility(View.VISIBLE);
            } else {
                layoutPinCode.setVisibility(View.GONE);
                // Unchecking removes the stored PIN at once, with no confirmation step.
                preferencesService.removePinCode();
            }
        });
        findView(R.id.buttonPinCodeSave).setOnClickListener(v -> savePinCode());
    }

    private void savePinCode() {
        final String pinCode = UIUtils.getText(editTextPinCode);
        // Both tests give the same PINCODE_LENGTH message; for example "12a4" passes the length
        // test but fails the digits-only regex. The confirm field is compared only after this
        // check passes.
        if (pinCode.length() != PIN_LENGTH || !pinCode.matches("[0-9]+")) {
            PopupUtils.showToast(getActivity(), R.string.PINCODE_LENGTH);
        } else if (!pinCode.equals(UIUtils.getText(editTextPinCodeConfirm))) {
            PopupUtils.showToast(getActivity(), R.string.PINCODE_MISMATCH);
        } else {
            preferencesService.setPinCode(pinCode);
            // The box stays checked after a save, which matches hasPinCode now being true.
            layoutPinCode.setVisibility(View.GONE);
        }
    }
}
