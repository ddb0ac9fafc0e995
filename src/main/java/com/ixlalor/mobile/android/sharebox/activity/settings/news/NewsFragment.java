package com.ixlalor.mobile.android.sharebox.activity.settings.news;

import android.support.v4.app.Fragment;

/**
 * The news page.
 */
public class NewsFragment extends Fragment {

    /**
     * @return true when the fragment handled back.
     */
    public boolean onBackPressed() {
        // TODO [G]
        return false;
    }
}
