/*
 * Contract for a background transfer service that the transfer center observes: its total and
 * progress counts, its item list when isItemsObservable, cancellation of everything or of one
 * item, and a progress callback that can be set and removed.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import java.util.List;

/**
 * A background service whose progress the transfer center shows.
 */
public interface TransferCenterServiceObservable {

    List<TransferCenterServiceItemObservable> items();

    boolean isItemsObservable();

    boolean starting();

    int total();

    int progress();

    boolean isCancellable();

    void cancel();

    void cancel(TransferCenterServiceItemObservable item);

    void setOnProgressChangedCallback(Runnable callback);

    void removeOnProgressCallback();
}
