package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

/**
 * Settings screen hosting SettingsInstantUploadFragment in android.R.id.content.
 */
public class SettingsInstantUploadActivity extends BaseShareboxActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeActionBar();
        setupFragment();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    void setupFragment() {
        final FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        SettingsInstantUploadFragment fragment =
                (SettingsInstantUploadFragment) this.getSupportFragmentManager().findFragmentByTag("settingsinstantupload");
        if (fragment == null) {
            fragment = (SettingsInstantUploadFragment) Fragment.instantiate(this, SettingsInstantUploadFragment.class.getName());
            trans.add(android.R.id.content, fragment, "settingsinstantupload");
        } else {
            trans.attach(fragment);
        }
        trans.commit();
    }

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.INSTANT_UPLOAD);
    }
}
