/*
 * Base for fragments that act on items. On creation it takes the preferences, database and
 * operation services from the application, and it offers helpers for the host's action bar, back
 * handling and network state.
 */
package com.ixlalor.mobile.android.sharebox.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;

/**
 * Base of the fragments that act on items.
 */
public class ItemActionFragment extends MainActivityFragment {

    /**
     * Sort orders a subclass can choose; nothing here sorts.
     */
    public enum SortType {
        DATE, NAME, TYPE
    }

    protected PreferencesService preferenceService;
    protected DatabaseService beanService;
    protected OperationService mOperationService;
    /**
     * NAME until a subclass changes it.
     */
    protected SortType itemSortType = SortType.NAME;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ShareBoxApplication application = getShareBoxApplication();
        preferenceService = application.getPreferencesService();
        // The same database service under a second name. MainActivityFragment.onCreate sets it, so
        // the super call above must come first, or this copies null.
        beanService = databaseService;
        mOperationService = application.getOperationService();
    }

    public ActionBar getSupportActionBar() {
        // Works only while attached to an AppCompatActivity host; any other host throws
        // ClassCastException.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * @return true when the fragment handled back.
     */
    public boolean onBackPressed() {
        // The default lets the activity handle back; subclasses override this to consume it.
        return false;
    }

    public boolean isOnline() {
        return ContextExtensionKt.isOnline(getActivity());
    }
}
