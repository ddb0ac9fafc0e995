package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * A photo album; its images are cached under the item it stands for.
 */
public class Album {
    public Integer itemId;
}
