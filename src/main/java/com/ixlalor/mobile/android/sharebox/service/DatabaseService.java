package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.util.Pair;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * The app's local store of items and instant-upload files.
 */
public class DatabaseService {

    public DatabaseService(Context context) {
        // TODO [B]
    }

    public Item getRootItem() {
        // TODO [B]
        return null;
    }

    public List<Item> getDirectoryItems(Item parent) {
        // TODO [B]
        return null;
    }

    public void mergeItems(Item parent, List<Item> serverItems, List<Item> localItems) {
        // TODO [B]
    }

    public List<Item> getItemsFlattened(Item item) {
        // TODO [B]
        return null;
    }

    public List<Pair<Item, File>> prepareItemsForUpload(Item parent, Collection<File> files) {
        // TODO [C]
        return null;
    }

    public void clearInstantUploadFiles() {
        // TODO [F]
    }
}
