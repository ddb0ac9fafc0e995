package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

/**
 * One transfer the transfer center shows.
 */
public interface TransferCenterServiceItemObservable {
}
