/*
 * Holds the progress of the gallery sync (a starting flag, a total and a progress count) behind
 * the transfer-center observer interface. Each setter stores its value and then posts the
 * registered callback through a Handler. The callback therefore runs on the looper of the thread
 * that built the holder, not on the caller's thread. No per-item list is exposed, so observers see
 * only the totals. Cancelling stops the whole sync for the app account.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceItemObservable;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceObservable;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;

import java.util.Collections;
import java.util.List;

public class GallerySyncStateHolder implements TransferCenterServiceObservable {

    private final Context mContext;
    /**
     * new Handler() binds to the looper of the constructing thread, so the holder must be built on
     * a thread that has one; otherwise the constructor throws.
     */
    private final Handler mHandler = new Handler();

    private boolean mStarting;
    private int mTotal;
    private int mProgress;
    private Runnable mOnProgressChangedCallback;

    public GallerySyncStateHolder(Context context) {
        mContext = context;
    }

    public void setTotal(int total) {
        this.mTotal = total;
        fireOnProgressChanged();
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        fireOnProgressChanged();
    }

    /**
     * Only a real change posts a callback. Calling setStarting(true) twice in a row posts once.
     */
    public void setStarting(boolean starting) {
        // If value has not changed do not fireOnProgressChanged
        if (mStarting == starting) {
            return;
        }

        this.mStarting = starting;
        fireOnProgressChanged();
    }

    private void fireOnProgressChanged() {
        // The callback field is read when the posted runnable runs, not when it is posted. A
        // callback removed in the meantime is skipped, and several quick setter calls queue one
        // run each.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mOnProgressChangedCallback != null) {
                    mOnProgressChangedCallback.run();
                }
            }
        });
    }

    @Override
    public List<TransferCenterServiceItemObservable> items() {
        return Collections.emptyList();
    }

    @Override
    public boolean isItemsObservable() {
        return false;
    }

    @Override
    public boolean starting() {
        return mStarting;
    }

    @Override
    public int total() {
        return mTotal;
    }

    @Override
    public int progress() {
        return mProgress;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public void cancel() {
        // Cancels by account and provider authority, the same way as the service's CANCEL action,
        // so the whole sync stops rather than a single item.
        ContentResolver.cancelSync(ShareBoxAccountUtils.getAccount(mContext),
                "com.packfnacsecurite.fnaccloud.gallery.stub.provider");
    }

    @Override
    public void cancel(TransferCenterServiceItemObservable item) {
        // not used here
    }

    @Override
    public void setOnProgressChangedCallback(Runnable callback) {
        mOnProgressChangedCallback = callback;
    }

    @Override
    public void removeOnProgressCallback() {
        mOnProgressChangedCallback = null;
    }
}
