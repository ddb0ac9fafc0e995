/*
 * Parcelable share: the key, then the items written as a typed list and rebuilt with Item.CREATOR
 * in the same order.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A share: its key and the items it holds.
 */
public class Share implements Parcelable {
    public String key;
    /**
     * Starts empty so that a bean built with new Share() never has a null list. After unparceling,
     * the list is whatever was written, and a list written as null reads back as null.
     */
    public List<Item> items = new ArrayList<>();

    public Share() {
    }

    protected Share(Parcel in) {
        key = in.readString();
        items = in.createTypedArrayList(Item.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Share> CREATOR = new Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel in) {
            return new Share(in);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };
}
