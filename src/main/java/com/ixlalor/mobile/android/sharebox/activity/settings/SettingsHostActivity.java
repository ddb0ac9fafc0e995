/*
 * Lets each settings screen be just a no-argument constructor that names its fragment class and
 * title. onCreate sets the title, enables up navigation and adds the fragment once, tagged with
 * its class name.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

/**
 * A settings screen hosting one fragment in android.R.id.content, found again by its tag on
 * recreation; home finishes.
 */
public abstract class SettingsHostActivity extends BaseShareboxActivity {

    private final Class<? extends Fragment> fragmentClass;
    private final int title;

    /**
     * Subclasses call this from their public no-argument constructor, which Android uses to create
     * activities; title is a string resource id.
     */
    protected SettingsHostActivity(Class<? extends Fragment> fragmentClass, int title) {
        this.fragmentClass = fragmentClass;
        this.title = title;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs a theme with an action bar; otherwise getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is attached again rather than added a second time.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            trans.add(android.R.id.content, Fragment.instantiate(this, fragmentClass.getName()), fragmentClass.getName());
        } else {
            trans.attach(fragment);
        }
        trans.commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The superclass handles items first; home then finishes this screen instead of starting a
        // parent screen.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
