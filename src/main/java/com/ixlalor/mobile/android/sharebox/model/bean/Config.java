package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * The user's configuration as the server's config call returns it.
 */
public class Config {
    public long userId;
    public int rootItemId;
}
