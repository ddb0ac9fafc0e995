/*
 * Base fragment that reaches the application through its host activity and fetches the database
 * service in onCreate for its subclasses.
 */
package com.ixlalor.mobile.android.sharebox.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;

/**
 * Base of the app's fragments.
 */
public class MainActivityFragment extends Fragment {

    protected DatabaseService databaseService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseService = getShareBoxApplication().getDatabaseService();
    }

    public ShareBoxApplication getShareBoxApplication() {
        // Valid only while attached; getActivity returns null otherwise.
        return (ShareBoxApplication) getActivity().getApplication();
    }

    public View findView(int id) {
        // Works only between onCreateView and onDestroyView, while getView isn't null.
        return getView().findViewById(id);
    }
}
