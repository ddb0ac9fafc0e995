package com.ixlalor.mobile.android.sharebox.activity.file.upload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;

/**
 * Receives the files another app shares (ACTION_SEND, ACTION_SEND_MULTIPLE) and shows
 * UploadFileFragment, which handles back presses before the activity does.
 */
public class UploadFileActivity extends BaseShareboxActivity {

    private UploadFileFragment uploadFileFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFragment();
    }

    /**
     * The fragment is looked up by tag "upload" first, so a retained instance is reattached on
     * recreation instead of a second one being added.
     */
    void setupFragment() {
        final FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        uploadFileFragment = (UploadFileFragment) this.getSupportFragmentManager().findFragmentByTag("upload");
        if (uploadFileFragment == null) {
            uploadFileFragment = (UploadFileFragment) Fragment.instantiate(this, UploadFileFragment.class.getName());
            uploadFileFragment.setRetainInstance(true);
            trans.add(android.R.id.content, uploadFileFragment, "upload");
        } else {
            trans.attach(uploadFileFragment);
        }
        trans.commit();
    }

    @Override
    public void onBackPressed() {
        if (!uploadFileFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
