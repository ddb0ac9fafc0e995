/*
 * Shows the items of a Share, passed as a Parcelable extra, in a read-only list sorted by name
 * under an up-arrow action bar. onCreate reads the extra first and closes the activity if it is
 * missing. On devices UIUtils does not treat as phones, the window is resized to a popup before
 * the layout is set; then views are bound and the adapter is filled. Resume and pause are reported
 * to the application object.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockActivity;
import com.ixlalor.mobile.android.sharebox.adapter.SimpleItemsAdapter;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * Show shared element, not possible to open elements.
 */
public class ShareItemsActivity extends BaseSherlockActivity {

    /**
     * Intent extra key; its value must be a Share parcelable, read back by injectExtras.
     */
    public static final String EXTRA_SHARE = "EXTRA_SHARE";
    private static final int TABLET_WINDOW_WIDTH = 600;
    private static final int TABLET_WINDOW_HEIGHT = 450;

    // ***************************************
    // Injected views
    // ***************************************
    private ListView mListViewItems;
    // ***************************************
    // Extra
    // ***************************************
    private Share mShare;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectExtras();
        // A missing extra leaves mShare null; returning here keeps the list code from sorting or
        // reading its items.
        if (mShare == null) {
            finish();
            return;
        }

        // The window is resized only for non-phone devices, so phones keep the full-screen window.
        if (!UIUtils.isPhoneDevice(this)) {
            UIUtils.resizePopupWindow(getWindow(), getApplicationContext());
        }

        setContentView(R.layout.activity_share_items);
        bindViews();

        initializeActionBar();

        initializeListViewItems();
    }

    private void bindViews() {
        // Must run after setContentView, or the lookup cannot find the list in the inflated
        // layout.
        mListViewItems = (ListView) findView(R.id.listViewItems);
    }

    private void initializeListViewItems() {
        // create adapter
        final SimpleItemsAdapter adapter = new SimpleItemsAdapter(this) {

            @Override
            public boolean isEnabled(final int position) {
                // Every row reports disabled, so taps open nothing and the list stays read-only.
                return false;
            }

        };

        // set adapter
        mListViewItems.setAdapter(adapter);

        // Sort by names
        ItemUtils.sortByName(mShare.items);

        // populate
        adapter.populate(mShare.items);
    }

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.SHARE_ELEMENTS);
    }

    private void injectExtras() {
        final Bundle arguments = getIntent().getExtras();
        // Null extras and a missing key both leave mShare unset, which onCreate treats as a reason
        // to close.
        if ((arguments != null) && arguments.containsKey(EXTRA_SHARE)) {
            mShare = arguments.getParcelable(EXTRA_SHARE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The base class handles the item first; only unhandled items reach the home check.
        final boolean superReturn = super.onOptionsItemSelected(item);
        if (superReturn) {
            return true;
        }

        switch (item.getItemId()) {
            // home button
            case android.R.id.home:
                finish();
                return true;

        }
        // Any item id other than home is reported as unhandled.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with notifyActivityPause in onPause, so the application is told of each resume
        // and each matching pause.
        getShareBoxApplication().notifyActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getShareBoxApplication().notifyActivityPause(this);
    }
}
