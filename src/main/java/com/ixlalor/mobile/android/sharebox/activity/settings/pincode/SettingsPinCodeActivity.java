/*
 * Shows the pin code lock settings by hosting one SettingsPinCodeFragment under the tag
 * "settingsgallery", with an up-arrow action bar titled with the pin code lock string. onCreate
 * sets up the bar and the content layout, then runs the fragment step, and the home item closes
 * the activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.pincode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

public class SettingsPinCodeActivity extends BaseShareboxActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindServices();
        initializeActionBar();
        setContentView(R.layout.activity_settings_pincode);
        bindViews();

        setupFragment();
    }

    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The base class handles the item first; the home check runs only when it returns false.
        final boolean superReturn = super.onOptionsItemSelected(item);
        if (superReturn) {
            return true;
        }

        switch (item.getItemId()) {
            // home button
            case android.R.id.home:
                onMenuHome();
                return true;

        }
        // Any item id other than home is reported as unhandled.
        return false;
    }

    void setupFragment() {
        final FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        SettingsPinCodeFragment fragment;
        // Fragment already exists: attach
        fragment = (SettingsPinCodeFragment) this.getSupportFragmentManager().findFragmentByTag("settingsgallery");
        if (fragment == null) {
            // new-instance: add
            fragment = (SettingsPinCodeFragment) Fragment.instantiate(this, SettingsPinCodeFragment.class.getName());
            // Retaining keeps the same instance across configuration changes so the tag lookup
            // above finds it.
            fragment.setRetainInstance(true);
            trans.add(android.R.id.content, fragment, "settingsgallery");
        } else {
            // Re-attach
            trans.attach(fragment);
        }
        trans.commit();
    }

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.PINCODE_LOCK);
    }

    private void bindServices() {

    }

    private void bindViews() {

    }
}
