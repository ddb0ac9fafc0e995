/*
 * Shows the news screen by hosting one NewsFragment under an action bar with an up arrow and the
 * news title. onCreate sets up the bar and the layout, then adds the fragment under the tag
 * "changelogs", or reattaches the one the fragment manager already holds. The field keeps that
 * fragment so back presses go to it first, and the home item just closes the activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

public class SettingsNewsActivity extends BaseShareboxActivity {

    /**
     * Set only by setupFragment, which onCreate always calls, so onBackPressed can dereference it
     * without a null check.
     */
    private NewsFragment newsFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindServices();
        initializeActionBar();
        setContentView(R.layout.activity_news);
        bindViews();

        setupFragment();
    }

    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The base class gets the first chance to consume the item; only items it leaves unhandled
        // fall through to the home check.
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
        // Fragment already exists: attach
        newsFragment = (NewsFragment) this.getSupportFragmentManager().findFragmentByTag("changelogs");
        if (newsFragment == null) {
            // new-instance: add
            newsFragment = (NewsFragment) Fragment.instantiate(this, NewsFragment.class.getName());
            // Retaining the instance keeps it alive across configuration changes, so the tag
            // lookup finds it again next time.
            newsFragment.setRetainInstance(true);
            trans.add(android.R.id.content, newsFragment, "changelogs");
        } else {
            // Re-attach
            trans.attach(newsFragment);
        }
        trans.commit();
    }

    /**
     * Check for back navigation in customs fragments.
     */
    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the back press itself; only otherwise does the
        // default back behaviour close the activity.
        if (!newsFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.NEWS);
    }

    private void bindServices() {

    }

    private void bindViews() {

    }
}
