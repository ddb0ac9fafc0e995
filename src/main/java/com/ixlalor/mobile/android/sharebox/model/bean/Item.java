/*
 * Parcelable node of the user's tree. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them; adding a field means adding it at the same position in both.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder of the user's tree.
 */
public class Item implements Parcelable {
    public Integer id;
    public Integer parentId;
    public String name;
    public boolean isDir;
    public long size;
    public long addDate;
    public String mimeType;

    public Item() {
    }

    protected Item(Parcel in) {
        // readValue pairs with writeValue, which records a type tag, so a null id or parentId
        // comes back as null instead of failing.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        parentId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        isDir = in.readByte() != 0;
        size = in.readLong();
        addDate = in.readLong();
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(parentId);
        dest.writeString(name);
        dest.writeByte((byte) (isDir ? 1 : 0));
        dest.writeLong(size);
        dest.writeLong(addDate);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out size, addDate and mimeType.
        return "Item{id=" + id + ", parentId=" + parentId + ", name='" + name + "', isDir=" + isDir + '}';
    }
}
