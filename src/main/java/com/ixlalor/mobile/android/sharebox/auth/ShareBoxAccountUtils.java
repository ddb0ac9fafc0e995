package com.ixlalor.mobile.android.sharebox.auth;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;

/**
 * The sync account of the logged-in user.
 */
public final class ShareBoxAccountUtils {

    private ShareBoxAccountUtils() {
    }

    /**
     * @return the account named after the stored login, or null when nobody is logged in.
     */
    public static Account getAccount(Context context) {
        final String login = ((ShareBoxApplication) context.getApplicationContext()).getPreferencesService().getLogin();
        if (TextUtils.isEmpty(login)) {
            return null;
        }
        return new Account(login, context.getString(R.string.ACCOUNT_TYPE));
    }
}
