package com.ixlalor.mobile.android.sharebox.auth;

import android.accounts.Account;
import android.content.Context;

/**
 * The sync account of the logged-in user.
 */
public final class ShareBoxAccountUtils {

    private ShareBoxAccountUtils() {
    }

    public static Account getAccount(Context context) {
        // TODO [H]
        return null;
    }
}
