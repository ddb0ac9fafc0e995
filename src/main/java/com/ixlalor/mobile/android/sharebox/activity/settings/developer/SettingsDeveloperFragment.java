/*
 * Provides a developer settings screen that toggles debug flags, sends fake push-notification
 * intents, clears the image memory cache and server fingerprints, exports databases, and shows
 * configuration values as text. Services are fetched from the application in onCreate and views
 * are looked up in onViewCreated. Setup then wires the listeners and fills the text, so it relies
 * on both earlier steps. The two checkboxes write straight into fields of the application's
 * Configuration object. The notification buttons pick a folder id through randomFolderId, which
 * reads the databaseService field from the superclass.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.gcm.GcmIntentService;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Uses findView, getShareBoxApplication and databaseService from MainActivityFragment without
 * declaring them.
 */
public class SettingsDeveloperFragment extends MainActivityFragment {

    private Button mButtonShareAddInShareNotif;
    private Button mButtonShareImportNotif;
    private Button mButtonClearMemCache;
    private Button mButtonClearFingerprints;
    /**
     * Receives the multi-line dump built at the end of setup; it is filled once per view creation
     * and not refreshed afterwards.
     */
    private TextView mTextViewConfig;

    /**
     * Settings object from the application; the checkbox listeners write its debug fields
     * directly, and setup reads its server values for display.
     */
    private Configuration mConfiguration;
    private CheckBox mCbxShowDeleteTrashMsg;
    private CheckBox mCbxShowPaymentRequired;
    private PreferencesService mPreferenceService;
    /**
     * Supplies the memory-cache description in the dump; the clear-cache button fetches the loader
     * again from the application instead of using this field.
     */
    private AdvImageLoader mAdvImageLoader;
    private Button mButtonExportDbs;
    /**
     * Runs the server-side fingerprint clearing, whose results come back through a
     * BaseOperationResultListener.
     */
    private OperationService mOperationService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Services are bound here so they exist before setup runs; setup dereferences
        // mConfiguration, mPreferenceService and mAdvImageLoader.
        bindServices();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_developer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setup, which calls methods on every field assigned in
        // bindViews.
        bindViews();
        setup();
    }

    private void bindViews() {

        // Each cast must match the widget type declared in fragment_settings_developer; a mismatch
        // throws ClassCastException here.
        mButtonShareImportNotif = (Button) findView(R.id.buttonShareImportNotif);
        mButtonShareAddInShareNotif = (Button) findView(R.id.buttonShareAddInShareNotif);
        mButtonClearMemCache = (Button) findView(R.id.buttonClearMemCache);

        mTextViewConfig = (TextView) findView(R.id.textViewConfig);

        mCbxShowDeleteTrashMsg = (CheckBox) findView(R.id.cbxShowDeleteTrashMsg);
        mCbxShowPaymentRequired = (CheckBox) findView(R.id.cbxShowPaymentRequired);

        mButtonExportDbs = (Button) findView(R.id.buttonExportDbs);

        mButtonClearFingerprints = (Button) findView(R.id.buttonClearFingerprints);
    }

    private void bindServices() {
        final ShareBoxApplication application = getShareBoxApplication();
        mConfiguration = application.getConfiguration();
        mAdvImageLoader = application.getAdvImageLoader();
        mPreferenceService = application.getPreferencesService();
        mOperationService = application.getOperationService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setup() {

        // Each checkbox is set from the current flag before its listener is attached, so this
        // initial setChecked does not write back into mConfiguration.
        mCbxShowPaymentRequired.setChecked(mConfiguration.mDebugShowPaymentRequired);
        mCbxShowPaymentRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the in-memory field changes; nothing here saves it to preferences.
                mConfiguration.mDebugShowPaymentRequired = isChecked;
            }
        });

        mCbxShowDeleteTrashMsg.setChecked(mConfiguration.mDebugShowTrashDeleteMsg);
        mCbxShowDeleteTrashMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfiguration.mDebugShowTrashDeleteMsg = isChecked;
            }
        });

        mButtonShareAddInShareNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click sends the same fixed extras except itemId, which is a fresh random
                // folder id; all values are passed as Strings.
                final Intent intent = new Intent(getActivity(), GcmIntentService.class);
                intent.putExtra("type", "2");
                intent.putExtra("itemId", String.valueOf(randomFolderId()));
                intent.putExtra("modifierName", "modifier@name.fr");
                intent.putExtra("folderName", "folder_name");
                intent.putExtra("nbElements", "25");
                getActivity().startService(intent);
            }
        });

        mButtonShareImportNotif.setOnClickListener(new View.OnClickListener() {

            // Held by the anonymous listener, so it alternates across clicks while this view
            // exists and starts again at false when setup runs again.
            boolean success = false;

            @Override
            public void onClick(View v) {
                // Flipped before use: the first click sends success true with 25 of 25 imported,
                // the second sends false with 10 of 25, and so on.
                success = !success;
                final Intent intent = new Intent(getActivity(), GcmIntentService.class);
                intent.putExtra("type", "1");
                intent.putExtra("itemId", String.valueOf(randomFolderId()));
                intent.putExtra("success", Boolean.toString(success));
                intent.putExtra("toImport", "25");
                intent.putExtra("imported", success?"25":"10");
                getActivity().startService(intent);
            }
        });

        mButtonClearMemCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory image cache is cleared here.
                getShareBoxApplication().getAdvImageLoader().clearMemoryCache();
            }
        });

        mButtonClearFingerprints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearServerCameraUploadFingerprints();
            }
        });

        mButtonExportDbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyDbsToExternalStorage();
            }
        });

        // Configuration
        final Config config = mPreferenceService.getConfig();
        // Everything below is read once when the view is created; later checkbox toggles or
        // configuration changes do not update the text.
        final long userId = config.userId;
        final int rootItemId = config.rootItemId;
        final String deviceId = getShareBoxApplication().getAdvHttpRequester().getDeviceID();
        // Relies on the cache object's own toString, so what appears depends on that cache class.
        final String memoryCache = mAdvImageLoader.getMemoryCache().toString();
        final String trackingId = getString(R.string.ga_trackingId);
        final String importScheme = getString(R.string.IMPORT_SCHEME);
        // These four values are string literals in this method, not resources, so the dump shows
        // them as written whatever the build.
        final String documentAuthor = "com.example.app.documents";
        final String notesAuthor = "com.example.app.notes.provider";
        final String accountType = "com.example.app.acc";
        final String galleryAuthor = "com.example.app.gallery.stub.provider";
        // Build-resource booleans are listed beside the Configuration's isPartner and
        // rightToAddOption further down, so the two sources can be compared on screen.
        final boolean isPartnerApk = getResources().getBoolean(R.bool.ISPARTNER);
        final boolean rightToAddOptionApk = getResources().getBoolean(R.bool.RIGHT_TO_ADD_OPTION);
        final String appName = mConfiguration.appName;
        final String serverURL = mConfiguration.serverURL;
        final String serverPort = mConfiguration.serverPort;
        final String useSSL = mConfiguration.useSSL;
        final String contextURI = mConfiguration.contextURI;
        final String feedBackEmail = mConfiguration.feedBackEmail;
        final String forgottenPasswordURL = mConfiguration.forgottenPasswordURL;
        final String websiteURL = mConfiguration.websiteURL;
        final String cguURL = mConfiguration.cguURL;
        final String upgradeURL = mConfiguration.upgradeURL;
        final boolean isPartner = mConfiguration.isPartner;
        final boolean rightToAddOption = mConfiguration.rightToAddOption;
        final String userAgent = mConfiguration.userAgent;
        final boolean ssl = mConfiguration.ssl;
        final int port = mConfiguration.port;
        final String configUrl = mConfiguration.url;
        final String baseUrl = mConfiguration.baseUrl;
        final String gcmSenderId = mConfiguration.gcmSenderId;
        final String googleCastAppId = mConfiguration.googleCastAppId;
        StringBuilder sb = new StringBuilder();
        sb.append("userId: ").append(userId).append("\n");
        sb.append("rootItemId: ").append(rootItemId).append("\n");
        sb.append("deviceId: ").append(deviceId).append("\n");
        sb.append("----------------------------------------------------------------\n");
        sb.append("advImageLoader.getMemoryCache:").append(memoryCache).append("\n");
        sb.append("----------------------------------------------------------------\n");
        sb.append("ga_trackingId:").append(trackingId).append("\n");
        sb.append("IMPORT_SCHEME:").append(importScheme).append("\n");
        sb.append("DOCUMENTS_PROVIDER_AUTHORITIES:").append(documentAuthor).append("\n");
        sb.append("NOTES_PROVIDER_AUTHORITIES:").append(notesAuthor).append("\n");
        sb.append("ACCOUNT_TYPE:").append(accountType).append("\n");
        sb.append("GALLERY_STUB_PROVIDER_AUTHORITIES:").append(galleryAuthor).append("\n");
        sb.append("ISPARTNER:").append(isPartnerApk).append("\n");
        sb.append("RIGHT_TO_ADD_OPTION:").append(rightToAddOptionApk).append("\n");
        sb.append("----------------------------------------------------------------\n");
        sb.append("appName:").append(appName).append("\n");
        sb.append("serverURL:").append(serverURL).append("\n");
        sb.append("serverPort:").append(serverPort).append("\n");
        sb.append("useSSL:").append(useSSL).append("\n");
        sb.append("contextURI:").append(contextURI).append("\n");
        sb.append("feedBackEmail:").append(feedBackEmail).append("\n");
        sb.append("forgottenPasswordURL:").append(forgottenPasswordURL).append("\n");
        sb.append("websiteURL:").append(websiteURL).append("\n");
        sb.append("cguURL:").append(cguURL).append("\n");
        sb.append("upgradeURL:").append(upgradeURL).append("\n");
        sb.append("isPartner:").append(isPartner).append("\n");
        sb.append("rightToAddOption:").append(rightToAddOption).append("\n");
        sb.append("userAgent:").append(userAgent).append("\n");
        sb.append("ssl:").append(ssl).append("\n");
        sb.append("port:").append(port).append("\n");
        sb.append("url:").append(configUrl).append("\n");
        sb.append("baseUrl:").append(baseUrl).append("\n");
        sb.append("gcmSenderId:").append(gcmSenderId).append("\n");
        sb.append("GoogleCast AppId:").append(googleCastAppId).append("\n");
        mTextViewConfig.setText(sb.toString());
    }

    private void clearServerCameraUploadFingerprints() {
        // The waiting popup is hidden only in operationTerminated below; operationFailed logs and
        // shows a toast but does not hide it.
        PopupUtils.waiting(getActivity());
        mOperationService.clearInstantUploadFingerprints(new BaseOperationResultListener<Void>() {

            @Override
            public void operationTerminated(Operation op) {
                // super is called first in both callbacks so the base listener's handling runs
                // before this screen's.
                super.operationTerminated(op);
                PopupUtils.hideWaiting(getActivity());
            }

            @Override
            public void operationFailed(Operation op, OperationException e) {
                super.operationFailed(op, e);
                ShareBoxLogger.e(SettingsDeveloperFragment.this, "Error while deleting item fingerprints", e);
                Toast.makeText(getActivity(), "Fails to clear camera fingerprints on server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void copyDbsToExternalStorage() {
        final Context context = getActivity();
        // Copies land at the top level of shared external storage, not in an app-specific folder.
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // The parent of the files directory is the app's private data directory, where a databases
        // folder sits beside files.
        final File dataDirectory = context.getFilesDir().getParentFile();

        File databasesDirectory = null;
        // Matches the exact name; if no child is called databases, the method shows a toast and
        // returns without copying anything.
        for (File directory : dataDirectory.listFiles()) {
            if (directory.getName().equals("databases")) {
                databasesDirectory = directory;
                break;
            }
        }

        if (databasesDirectory == null) {
            Toast.makeText(context, "Databases not found", Toast.LENGTH_SHORT).show();
            return;
        }

        int nbCopied = 0;
        // Only names ending in .db are copied, so companion files with other suffixes, such as a
        // -journal file, stay behind.
        for (File dbFile : databasesDirectory.listFiles()) {
            if (dbFile.getName().endsWith(".db")) {
                // The copy goes to the storage root under the same name, and any earlier export
                // with that name is deleted first so the copy starts from a fresh file.
                final File dest = new File(externalStorageDirectory, dbFile.getName());
                dest.delete();

                try {
                    ShareBoxLogger.d(this, "Copy " + dbFile + " to " + dest);
                    FileUtils.copy(dbFile, dest);
                    nbCopied++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Toast.makeText(context, nbCopied + " files copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the id of a randomly chosen directory among all items flattened under the root item,
     * or the root item's own id when there is none.
     */
    private int randomFolderId() {

        // A new Random per call is enough here, since the result only needs to vary between
        // clicks.
        final Random random = new Random();
        final Item root = databaseService.getRootItem();
        final List<Item> items = databaseService.getItemsFlattened(root);
        // Starts from the root, so the root stays the answer unless the scan below finds a
        // directory.
        Item item = root;
        // Scans every item without breaking; only whether some directory exists matters, because a
        // match just clears item and the choice is made by the draw that follows.
        for (Item each : items) {
            if (each.isDir) {
                item = null;
            }
        }
        // With a directory in the list, draws with replacement until the pick is one; else the
        // root folder stays the pick.
        while (item == null || !item.isDir)
            item = items.get(random.nextInt(items.size()));

        // Example: with items [file 5, dir 7, file 9], item becomes null, draws repeat until index
        // 1 comes up, and 7 is returned.
        return item.id;
    }
}
