/*
 * Lists the contents of one folder: the one in EXTRA_PARENT_ID, or the stored root when that extra
 * is absent. Without stored credentials it hands over to the login screen and stops. The list
 * first shows the database's copy. It then asks the server for the children, merges the answer
 * into the database on a background thread and shows the merged list. Each intent is also checked
 * for a shared-folder invitation, which is imported at once or offered in a dialog.
 */
package com.ixlalor.mobile.android.sharebox.activity.main;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.developer.SettingsDeveloperActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage.CleanUpStorageDialogFragment;
import com.ixlalor.mobile.android.sharebox.activity.settings.instantupload.SettingsInstantUploadActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.news.SettingsNewsActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.pincode.SettingsPinCodeActivity;
import com.ixlalor.mobile.android.sharebox.adapter.SimpleItemsAdapter;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.util.List;

/**
 * The launcher: the login screen first, then the folder EXTRA_PARENT_ID (the root by default) with
 * what it holds, fetched from the server and kept in the items table.
 */
public class MainActivity extends BaseShareboxActivity {

    /**
     * An int folder id; when it is absent, handleIntent reads -1, which selects the root.
     */
    public static final String EXTRA_PARENT_ID = "EXTRA_PARENT_ID";

    private SimpleItemsAdapter itemsAdapter;
    private TextView textViewEmpty;
    private DatabaseService databaseService;
    /**
     * The children request for the folder on screen; it is cancelled before a new one starts and
     * on destroy.
     */
    private Operation childrenOperation;
    /**
     * The latest merge started by a children answer; it is cancelled on destroy so its result
     * isn't shown.
     */
    private AsyncTask<Void, Void, List<Item>> mergeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes and returns before any view or field is set, so onDestroy later runs with
        // childrenOperation and mergeTask still null.
        if (!getShareBoxApplication().getPreferencesService().containsCredentials()) {
            startActivity(ShareBoxApplication.loginActivityIntent(this));
            finish();
            return;
        }
        databaseService = getShareBoxApplication().getDatabaseService();
        setContentView(R.layout.activity_main);
        textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
        final ListView listViewItems = (ListView) findViewById(R.id.listViewItems);
        itemsAdapter = new SimpleItemsAdapter(this);
        listViewItems.setAdapter(itemsAdapter);
        // A tap on a folder opens a new instance of this screen for it, stacked on the current
        // one; taps on files do nothing.
        listViewItems.setOnItemClickListener((parent, view, position, id) -> {
            final Item item = itemsAdapter.getItem(position);
            if (item.isDir) {
                // The id is narrowed to int to match getIntExtra in handleIntent.
                startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_PARENT_ID, item.id.intValue()));
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that later getIntent calls see the latest extras.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The invitation is handled first and never stops the folder below from loading.
        handleShareInvitation(intent);
        final int parentId = intent.getIntExtra(EXTRA_PARENT_ID, -1);
        // A negative id selects the stored root; any other id is looked up in the items table.
        final Item folder = parentId < 0 ? databaseService.getRootItem() : databaseService.getItem(parentId);
        if (folder != null) {
            showFolder(folder);
        } else {
            // A folder missing from the database is fetched from the server and shown when it
            // arrives; on failure only the NO_CONNECTION message appears.
            getShareBoxApplication().getOperationService().getItem(parentId, new BaseOperationResultListener<Item>() {
                @Override
                public void operationFinished(Operation operation, Item item) {
                    showFolder(item);
                }

                @Override
                public void operationFailed(Operation operation, OperationException e) {
                    textViewEmpty.setText(R.string.NO_CONNECTION);
                }
            });
        }
    }

    /**
     * A shared folder invitation (GcmIntentService): its import action links the share at once and
     * removes the notification; its content intent asks first.
     */
    private void handleShareInvitation(Intent intent) {
        final String shareKey = intent.getStringExtra("EXTRA_LINK_SHARE_KEY");
        // The auto-link extra takes precedence over the dialog. Its notification, whose id comes
        // from EXTRA_LINK_SHARE_NOTIF_ID or is 0 when absent, is cancelled even when no share key
        // came with it.
        if (intent.getBooleanExtra("EXTRA_LINK_SHARE_AUTO_LINK", false)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .cancel(intent.getIntExtra("EXTRA_LINK_SHARE_NOTIF_ID", 0));
            if (shareKey != null) {
                importShare(shareKey);
            }
        } else if (intent.hasExtra("EXTRA_LINK_SHARE_ID") && shareKey != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.SHARED_FOLDER)
                    .setMessage(intent.getStringExtra("EXTRA_LINK_SHARE_FOLDER_NAME"))
                    .setPositiveButton(R.string.LINK_TO_MY_ACCOUNT, (dialog, which) -> importShare(shareKey))
                    .setNegativeButton(R.string.LATER, null)
                    .show();
        }
    }

    /**
     * Only starts the import; the success toast says the import is under way, not finished.
     */
    private void importShare(String shareKey) {
        getShareBoxApplication().getOperationService().importShare(shareKey, new BaseOperationResultListener<Boolean>() {
            @Override
            public void operationFinished(Operation operation, Boolean result) {
                PopupUtils.showToast(MainActivity.this, R.string.IMPORTING_SHARE);
            }

            @Override
            public void operationFailed(Operation operation, OperationException e) {
                PopupUtils.showToast(MainActivity.this, R.string.IMPORT_FAILED);
            }
        });
    }

    private void showFolder(final Item folder) {
        setTitle(folder.name);
        // The stored children show at once, before the server answers.
        populate(databaseService.getChildItems(folder));
        // Cancelling the previous request first keeps a late answer for a folder shown earlier
        // from replacing this list.
        getShareBoxApplication().getOperationService().cancelOperation(childrenOperation);
        childrenOperation = getShareBoxApplication().getOperationService().getChildren(folder.id,
                new BaseOperationResultListener<List<Item>>() {
                    @Override
                    public void operationFinished(Operation operation, final List<Item> items) {
                        mergeTask = new AsyncTask<Void, Void, List<Item>>() {
                            @Override
                            protected List<Item> doInBackground(Void... voids) {
                                // The merge receives both the server's list and the currently
                                // stored one, off the main thread. The children are then read
                                // back, so the screen shows what the database now holds.
                                databaseService.mergeItems(folder, items, databaseService.getChildItems(folder));
                                return databaseService.getChildItems(folder);
                            }

                            @Override
                            protected void onPostExecute(List<Item> children) {
                                // Keeps a task that onDestroy cancelled from touching the adapter
                                // of a destroyed screen.
                                if (!isCancelled()) {
                                    populate(children);
                                }
                            }
                        }.execute();
                    }

                    @Override
                    public void operationFailed(Operation operation, OperationException e) {
                        // The error shows only when nothing cached is on screen; if stored
                        // children are listed, that stale list stays.
                        if (itemsAdapter.isEmpty()) {
                            textViewEmpty.setText(R.string.NO_CONNECTION);
                        }
                    }
                });
    }

    private void populate(List<Item> items) {
        // Sorted in place by name, whatever order the database or the merge returned.
        ItemUtils.sortByName(items);
        itemsAdapter.populate(items);
        // Replaces any NO_CONNECTION text, and the message shows only for an empty list. For
        // example, 0 children gives VISIBLE and 3 give GONE.
        textViewEmpty.setText(R.string.EMPTY_FOLDER);
        textViewEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getShareBoxApplication().getOperationService().cancelOperation(childrenOperation);
        if (mergeTask != null) {
            // cancel(false) doesn't interrupt a merge that is already running. The database is
            // still written, but the result never reaches the list.
            mergeTask.cancel(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item starts its screen or dialog and returns true; any other id goes to the
        // superclass.
        final int id = item.getItemId();
        if (id == R.id.menu_news) {
            startActivity(new Intent(this, SettingsNewsActivity.class));
        } else if (id == R.id.menu_pincode) {
            startActivity(new Intent(this, SettingsPinCodeActivity.class));
        } else if (id == R.id.menu_instant_upload) {
            startActivity(new Intent(this, SettingsInstantUploadActivity.class));
        } else if (id == R.id.menu_free_up_space) {
            new CleanUpStorageDialogFragment().show(getSupportFragmentManager(), "cleanupstorage");
        } else if (id == R.id.menu_developer) {
            startActivity(new Intent(this, SettingsDeveloperActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
