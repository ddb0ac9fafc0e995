package com.ixlalor.mobile.android.sharebox.operation;

import android.content.Context;
import android.util.Pair;

import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.service.DatabaseService;

import java.io.File;
import java.util.List;

/**
 * Runs operations off the main thread and answers their listeners on it.
 */
public class OperationService {

    public OperationService(Context context, AdvHttpRequester advHttpRequester, JsonTransformer jsonTransformer,
                            DatabaseService databaseService) {
        // TODO [B]
    }

    public void cancelOperation(Operation operation) {
        // TODO [B]
    }

    public Operation getFolders(int parentId, BaseOperationResultListener<List<Item>> listener) {
        // TODO [B]
        return null;
    }

    public Operation importShare(String shareKey, BaseOperationResultListener<Boolean> listener) {
        // TODO [D]
        return null;
    }

    public void sendFilesInBackground(int parentId, List<Pair<Item, File>> items) {
        // TODO [C]
    }

    public Operation clearInstantUploadFingerprints(BaseOperationResultListener<Void> listener) {
        // TODO [E]
        return null;
    }
}
