package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * What the user uses the account for, one constant per kind of use the app offers.
 */
public enum AccountUsage {
    FILES, PHOTOS, NOTES, MUSIC
}
