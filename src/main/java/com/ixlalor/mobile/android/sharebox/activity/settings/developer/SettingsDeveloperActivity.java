package com.ixlalor.mobile.android.sharebox.activity.settings.developer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

/**
 * Settings screen hosting SettingsDeveloperFragment in android.R.id.content.
 */
public class SettingsDeveloperActivity extends BaseShareboxActivity {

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
        SettingsDeveloperFragment fragment =
                (SettingsDeveloperFragment) this.getSupportFragmentManager().findFragmentByTag("settingsdeveloper");
        if (fragment == null) {
            fragment = (SettingsDeveloperFragment) Fragment.instantiate(this, SettingsDeveloperFragment.class.getName());
            fragment.setRetainInstance(true);
            trans.add(android.R.id.content, fragment, "settingsdeveloper");
        } else {
            trans.attach(fragment);
        }
        trans.commit();
    }

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.DEVELOPER_SETTINGS);
    }
}
