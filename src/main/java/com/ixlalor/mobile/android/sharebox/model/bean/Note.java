package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * A note as the server keeps it.
 */
public class Note {
    public Long id;
    public String content;
    public int version;
    public long modificationDate;
    public int color;
}
