/*
 * Lets the user pick a remote folder as the destination for files shared into the app through send
 * intents. onViewCreated first requires stored credentials, then reads the shared URIs from the
 * activity's intent and drops any file URI that points inside the app's own data directory,
 * cancelling if none remain. loadFolders pushes each visited folder onto itemHistory, fetches its
 * children through the operation service, merges them into the local bean store on a background
 * task and shows them sorted by name. Back navigation pops that history. Uploading passes the
 * current folder id and the URIs to PrepareUploadService and finishes the activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.adapter.SimpleItemsAdapter;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.PrepareUploadService;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UploadFileFragment extends ItemActionFragment {
    private LinearLayout linearLayoutEmpty;

    private ListView listViewItems;
    private TextView textViewMsg;
    private TextView textViewInfos;
    private TextView textViewCurrent;


    SimpleItemsAdapter itemsAdapter;
    /**
     * URIs accepted from the incoming intent. They stay null until a send intent is handled, and
     * because onViewCreated checks for null, the intent is read only once per fragment instance.
     */
    ArrayList<Uri> fileUris;

    /**
     * Stack of visited folders whose last element is the folder on screen. loadFolders always
     * pushes its argument, so callers that revisit a folder first remove it.
     */
    ArrayList<Item> itemHistory = new ArrayList<>();


    /**
     * Pending folder-listing request. It is cancelled before every new request and in onDestroy,
     * so a late reply cannot overwrite the list.
     */
    private Operation getFoldersOperation;

    /**
     * Assigned only after at least one URI was accepted, and read by getFilePath.
     */
    private ContentResolver contentResolver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindServices();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uploadfile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();

        bindListeners();

        // Without credentials the user is sent to login and this activity finishes. The return
        // keeps the code below from running on a finishing activity.
        if (!preferenceService.containsCredentials()) {
            PopupUtils.showToast(getActivity(), R.string.YOU_MUST_CONNECT);
            startActivity(ShareBoxApplication.loginActivityIntent(getActivity()));
            getActivity().finish();
            return;
        }

        // ACTION_SEND yields one URI and ACTION_SEND_MULTIPLE a list. Any other action leaves
        // fileUris null, which the next check treats as failure.
        if (fileUris == null) {
            Intent intent = this.getActivity().getIntent();
            if (intent == null) {
                cancelMe();
                return;
            }

            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                handleMultipleSend(intent);
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                handleSimpleSend(intent);
            }
        }

        // Covers every case with nothing to upload: a missing stream extra, an unhandled action,
        // or every URI rejected. For example, sharing two file URIs that both lie inside the data
        // directory gives an empty list and cancels.
        if (fileUris == null || fileUris.isEmpty()) {
            cancelMe();
            return;
        }

        contentResolver = getActivity().getContentResolver();
        setCustomActionBar();
        initializeListViewItems();
    }

    private void bindViews() {
        this.textViewInfos = (TextView) findView(R.id.textViewInfos);
        this.textViewMsg = (TextView) findView(R.id.textViewMsg);
        this.listViewItems = (ListView) findView(R.id.listViewItems);
        this.linearLayoutEmpty = (LinearLayout) findView(R.id.linearLayoutEmpty);
        this.textViewCurrent = (TextView) findView(R.id.textViewCurrent);

    }

    private void bindListeners() {
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Navigates into the tapped item. loadFolders pushes it onto itemHistory, so back
                // can return to the previous folder.
                Item item = (Item) parent.getAdapter().getItem(position);
                loadFolders(item);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) does not interrupt doInBackground, so a running merge still completes, but
        // the isCancelled guard in onPostExecute keeps the view from being populated.
        mOperationService.cancelOperation(getFoldersOperation);

        if (asyncTask != null) {
            asyncTask.cancel(false);
            asyncTask = null;
        }

    }

    private void setCustomActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customActionBarView = inflater.inflate(R.layout.view_ab_upload_discard, null);

        customActionBarView.findViewById(R.id.actionbar_done)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonUploadClick();
                    }
                });

        // Discard action bar button
        customActionBarView.findViewById(R.id.actionbar_discard).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });

        // Show the custom action bar view and hide the normal Home icon and title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);
        // The done button uploads into the current folder. Discard finishes without setting a
        // result.
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reports the failure, returns RESULT_CANCELED to the sender and closes the activity.
     */
    private void cancelMe() {
        PopupUtils.showToast(getActivity(), R.string.IMPORT_FAILED);
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /**
     * fileUris stays null when the stream extra is missing or the URI is rejected, and
     * onViewCreated then cancels.
     */
    void handleSimpleSend(Intent intent) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileUri != null && !isAppPrivateFile(fileUri)) {
            this.fileUris = new ArrayList<>();
            this.fileUris.add(fileUri);
        }
    }

    /**
     * Null entries and private-file URIs are dropped. fileUris is replaced even when the accepted
     * list ends up empty.
     */
    void handleMultipleSend(Intent intent) {
        ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (fileUris != null) {
            ArrayList<Uri> accepted = new ArrayList<>();
            for (Uri fileUri : fileUris) {
                if (fileUri != null && !isAppPrivateFile(fileUri)) {
                    accepted.add(fileUri);
                }
            }
            this.fileUris = accepted;
        }
    }

    /**
     * Only file-scheme URIs can be rejected, so content URIs always pass. Canonical paths resolve
     * ".." segments and symbolic links before comparing. With dataDir /data/data/app,
     * /data/data/app/files/a matches, while /data/data/appx/a does not, because the separator is
     * appended to the prefix. A missing path or an IOException counts as private, so the URI is
     * refused.
     */
    private boolean isAppPrivateFile(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        if (uri.getPath() == null) {
            return true;
        }
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The adapter is kept across view recreation. When history already holds folders, the last one
     * is removed before reloading, because loadFolders pushes it back. Otherwise browsing starts
     * at the root item.
     */
    private void initializeListViewItems() {
        if (itemsAdapter == null) {
            itemsAdapter = new SimpleItemsAdapter(getActivity());
        }
        listViewItems.setAdapter(itemsAdapter);

        if (itemHistory.isEmpty()) {
            loadFolders(this.beanService.getRootItem());
        } else {
            loadFolders(itemHistory.remove(itemHistory.size() - 1));
        }
    }

    private void onButtonUploadClick() {
        sendFiles();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while there is a folder above the current one, and handed to the parent
        // class otherwise.
        return back() || super.onBackPressed();
    }

    private boolean back() {
        // Example: history [root, A, B] drops B, then removes A and reloads it, and loadFolders
        // re-adds A, leaving [root, A]. With only [root] nothing changes and false is returned.
        if (itemHistory.size() >= 2) {
            itemHistory.remove(itemHistory.size() - 1);
            loadFolders(itemHistory.remove(itemHistory.size() - 1));
            return true;
        }
        return false;
    }

    /**
     * Merge task for the latest listing. It is replaced on each load and cancelled on navigation
     * or destroy.
     */
    protected AsyncTask<Void, Void, List<Item>> asyncTask;


    private void loadFolders(final Item parentItem) {
        // The push and header update happen before the request, so the header names the target
        // folder while its contents are still loading.
        itemHistory.add(parentItem);
        updateCurrentDir();

        // Dropping the previous request and merge task before clearing the adapter stops results
        // for an earlier folder from filling the list after the user has moved on.
        this.mOperationService.cancelOperation(getFoldersOperation);
        itemsAdapter.clear();
        showLoadingView();

        if (asyncTask != null) {
            asyncTask.cancel(false);
            asyncTask = null;
        }

        this.getFoldersOperation = this.mOperationService.getFolders(parentItem.id.intValue(), new BaseOperationResultListener<List<Item>>() {
                    @Override
                    public void operationFinished(Operation operation, final List<Item> items) {
                        super.operationFinished(operation, items);
                        asyncTask = new AsyncTask<Void, Void, List<Item>>() {

                            @Override
                            protected List<Item> doInBackground(Void... voids) {
                                // Server results are merged against the children already stored
                                // for this folder, and the folder is then re-read, so the list
                                // shows the merged local data rather than the raw reply.
                                beanService.mergeItems(parentItem, items, beanService.getDirectoryItems(parentItem));
                                return beanService.getDirectoryItems(parentItem);
                            }

                            @Override
                            protected void onPostExecute(List<Item> items) {
                                // Guards against populating a view after navigation or destroy
                                // cancelled this task.
                                if (isCancelled()) return;

                                ItemUtils.sortByName(items);
                                itemsAdapter.populate(items);
                                updateEmptyView();
                            }
                        };
                        asyncTask.execute();

                    }

                    @Override
                    public void operationFailed(Operation operation, OperationException e) {
                        super.operationFailed(operation, e);
                        // The adapter was cleared before the request, so a failure always shows
                        // the empty view, with either the offline message or the upload prompt.
                        updateEmptyView();
                    }
                }
        );
    }

    /**
     * Requires a non-empty history. Every caller runs after loadFolders has pushed at least one
     * folder.
     */
    private Item getCurrentParentItem() {
        return this.itemHistory.get(this.itemHistory.size() - 1);
    }

    private void updateCurrentDir() {
        Item parentItem = getCurrentParentItem();
        textViewCurrent.setText(parentItem.name);
        textViewInfos.setText(getString(R.string.ADD_INTO, parentItem.name));
    }

    private void showLoadingView() {
        textViewMsg.setText(R.string.LOADING);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        textViewInfos.setVisibility(View.GONE);
        listViewItems.setVisibility(View.GONE);
    }

    private void updateEmptyView() {
        // An empty list shows NO_CONNECTION when offline. When online, the whole empty area
        // uploads into the current folder when tapped. A non-empty list hides the message panel.
        if (itemsAdapter.isEmpty()) {
            if (!isOnline()) {
                this.textViewMsg.setText(R.string.NO_CONNECTION);
            } else {
                this.textViewMsg.setText(getString(R.string.ADD_INTO, getCurrentParentItem().name));
                linearLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonUploadClick();
                    }
                });
            }
            linearLayoutEmpty.setVisibility(View.VISIBLE);
            textViewInfos.setVisibility(View.GONE);
            listViewItems.setVisibility(View.GONE);
        } else {
            linearLayoutEmpty.setVisibility(View.GONE);
            textViewInfos.setVisibility(View.VISIBLE);
            listViewItems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands preparation to PrepareUploadService under the EXTRA_PARENT_ITEM_ID and EXTRA_URIS keys
     * and returns RESULT_OK at once, without waiting for the upload.
     */
    private void sendFiles() {
        Item parentItem = getCurrentParentItem();

        //StartService
        Intent intent = new Intent(getActivity(), PrepareUploadService.class);
        intent.putExtra("EXTRA_PARENT_ITEM_ID", parentItem.id);
        intent.putParcelableArrayListExtra("EXTRA_URIS", this.fileUris);
        getActivity().startService(intent);

        //Notify the user
        PopupUtils.showToast(getActivity(), R.string.PREPARING_UPLOAD);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Off the main thread, resolves the URIs to local files, has beanService pair a new item with
     * each file under the current folder, and orders the pairs by itemSortType. DATE, NAME and
     * TYPE pick a comparator, and any other value compares equal, so Collections.sort, being
     * stable, keeps the prepared order. A null result cancels; otherwise the pairs go to
     * sendFilesInBackground and the activity finishes with RESULT_OK.
     */
    private void preCreateItems() {
        //Put files in Item
        final Item parentItem = getCurrentParentItem();

        new AsyncTask<Void, Void, List<Pair<Item, File>>>() {
            @Override
            protected List<Pair<Item, File>> doInBackground(Void... params) {

                Collection<File> files = fileUrisToFile(fileUris);

                // Null rather than an empty list tells onPostExecute to cancel.
                if (files == null || files.isEmpty()) {
                    return null;
                }
                List<Pair<Item, File>> res = beanService.prepareItemsForUpload(parentItem, files);

                Collections.sort(res, new Comparator<Pair<Item, File>>() {
                    @Override
                    public int compare(Pair<Item, File> itemFilePair, Pair<Item, File> itemFilePair2) {


                        switch (itemSortType) {

                            case DATE:
                                return ItemUtils.compareItemByAddDate(itemFilePair.first, itemFilePair2.first);
                            case NAME:
                                return ItemUtils.compareItemByName(itemFilePair.first, itemFilePair2.first);
                            case TYPE:
                                return ItemUtils.compareItemByType(itemFilePair.first, itemFilePair2.first);
                        }
                        return 0;
                    }
                });

                return res;
            }

            @Override
            protected void onPostExecute(List<Pair<Item, File>> items) {
                PopupUtils.hideWaiting(UploadFileFragment.this);
                if (items == null) {
                    cancelMe();
                    return;
                }
                //Create files in the tree and send them
                mOperationService.sendFilesInBackground(parentItem.id.intValue(), items);
                // Finishing
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }.execute();
    }

    /**
     * Content URIs are resolved through the MediaStore DATA column and file URIs through their
     * path. Other schemes are skipped, as are paths that do not exist on disk, so the result may
     * be empty but never null.
     */
    private Collection<File> fileUrisToFile(ArrayList<Uri> fileUris) {
        List<File> files = new ArrayList<>();
        for (Uri fileUri : fileUris) {
            File f = null;
            if ("content".equals(fileUri.getScheme())) {
                String filePath = getFilePath(fileUri);
                if (filePath != null) {
                    f = new File(filePath);
                }
            } else if ("file".equals(fileUri.getScheme()) && fileUri.getPath() != null) {
                f = new File(fileUri.getPath());
            }

            if (f != null && f.exists()) {
                files.add(f);
            }
        }
        return files;
    }

    private String getFilePath(Uri selectedImage) {
        try {
            // Descriptors are opened only to log the stream size. Any failure here is printed and
            // ignored, and the column lookup below still runs.
            ParcelFileDescriptor fdc = contentResolver.openFileDescriptor(selectedImage, "r");
            if (fdc != null) {
                ShareBoxLogger.d(this, "Size : " + fdc.getStatSize());
                fdc.close();
            }

            AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(selectedImage, "r");
            if (afd != null) {
                ShareBoxLogger.d(this, "size: " + afd.getLength());
                afd.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Logs every column of the first row, then returns the DATA column value. It returns null
        // when the query has no rows or no such column.
        Cursor cursor = contentResolver.query(selectedImage, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                ShareBoxLogger.d(this, cursor.getColumnName(i) + " : " + cursor.getString(i));
            }
            int columnIndexName = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndexName < 0) {
                return null;
            }
            return cursor.getString(columnIndexName);
        } finally {
            // The cursor is closed on every return path, including both null returns.
            cursor.close();
        }
    }

    private void bindServices() {

    }
}
