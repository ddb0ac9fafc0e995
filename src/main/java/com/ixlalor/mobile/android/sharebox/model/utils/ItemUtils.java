/*
 * Comparators and an in-place sort for lists of Item. A null name or MIME type compares as the
 * text "null" because each value goes through String.valueOf first.
 */
package com.ixlalor.mobile.android.sharebox.model.utils;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ItemUtils {

    private ItemUtils() {
    }

    /**
     * Sorts in place by name, ignoring case.
     */
    public static void sortByName(List<Item> items) {
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return compareItemByName(a, b);
            }
        });
    }

    public static int compareItemByName(Item a, Item b) {
        // An unnamed item sorts as "null", for example after "notes" and before "nuts".
        return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
    }

    /**
     * Newest first.
     */
    public static int compareItemByAddDate(Item a, Item b) {
        // Swapping the arguments reverses the order, so an addDate of 200 comes before 100.
        // Long.compare avoids the overflow that subtracting the values could cause.
        return Long.compare(b.addDate, a.addDate);
    }

    /**
     * Folders first, then by MIME type, then by name.
     */
    public static int compareItemByType(Item a, Item b) {
        if (a.isDir != b.isDir) {
            // A folder against a file returns -1, so the folder sorts first.
            return a.isDir ? -1 : 1;
        }
        // Unlike the name comparison, MIME types are compared case-sensitively.
        final int byType = String.valueOf(a.mimeType).compareTo(String.valueOf(b.mimeType));
        return byType != 0 ? byType : compareItemByName(a, b);
    }
}
