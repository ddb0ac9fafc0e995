package com.ixlalor.mobile.android.sharebox.activity.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockActivity;
import com.ixlalor.mobile.android.sharebox.gcm.GcmUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

public class ImportShareActivity extends BaseSherlockActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ShareBoxApplication app = getShareBoxApplication();
        // Read before the credential check as a final local so the anonymous Runnable below can
        // capture it.
        final OperationService operationService = app.getOperationService();

        // Not connected, login first
        if (!app.getPreferencesService().containsCredentials()) {
            ShareBoxLogger.d(this, "never logged, redirect to login");
            PopupUtils.showToast(this, R.string.YOU_MUST_CONNECT);

            finish();
            return;
        }

        final Uri data = this.getIntent().getData();
        ShareBoxLogger.i(this, "intent received: " + data);
        if (data != null) {
            final String schemePrefix = data.getScheme() + "://";
            final String shareKey = data.toString().substring(schemePrefix.length());
            // A link made of the prefix alone gives an empty key, and the activity closes without
            // importing.
            if (TextUtils.isEmpty(shareKey)) {
                finish();
                return;
            }

            // The import only starts when GcmUtils.registration runs this Runnable.
            GcmUtils.registration(this, new Runnable() {

                @Override
                public void run() {
                    operationService.importShare(shareKey, new BaseOperationResultListener<Boolean>() {

                        @Override
                        public void operationFailed(final Operation operation, final OperationException e) {
                            super.operationFailed(operation, e);

                            // ImportShareActivity.this serves as the toast context even though
                            // finish() below may already have run.
                            PopupUtils.showToast(ImportShareActivity.this, R.string.IMPORT_FAILED);
                        }

                        @Override
                        public void operationFinished(final Operation operation, final Boolean result) {
                            super.operationFinished(operation, result);

                            PopupUtils.showToast(ImportShareActivity.this, R.string.IMPORTING_SHARE);
                        }

                    });
                }

            });
        }

        // Reached both when the Uri is null and after the import was handed off, so this activity
        // never shows a layout of its own.
        finish();
    }
}
