/*
 * Tests DatabaseService.mergeItems. Merging a folder's fresh child list against its previously
 * stored children inserts new items, updates existing ones and deletes those gone together with
 * what they contained, leaving the root item untouched.
 */
package com.ixlalor.mobile.android.sharebox.service;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

    private static Item item(int id, String name, boolean isDir) {
        final Item item = new Item();
        item.id = id;
        item.name = name;
        item.isDir = isDir;
        return item;
    }

    @Test
    public void mergeInsertsUpdatesAndDeletesWithWhatTheGoneHeld() {
        final DatabaseService db = app().getDatabaseService();
        final Item root = item(1, "root", true);
        db.saveRootItem(root);
        // With an empty old list, items 2 and 3 are both inserted under the root.
        db.mergeItems(root, Arrays.asList(item(2, "old", true), item(3, "keep", true)), Collections.<Item>emptyList());
        // Item 4 is stored inside folder 2.
        db.mergeItems(db.getItem(2), Arrays.asList(item(4, "inside", false)), Collections.<Item>emptyList());

        // The old list is the stored children 2 and 3 and the new one is 3 and 5, so 3 is updated,
        // 5 inserted and 2 removed.
        db.mergeItems(root, Arrays.asList(item(3, "renamed", true), item(5, "new", true)), db.getDirectoryItems(root));

        assertEquals(2, db.getDirectoryItems(root).size());
        assertEquals("renamed", db.getItem(3).name);
        assertEquals("new", db.getItem(5).name);
        assertNull(db.getItem(2));
        // Item 4 is gone with its folder 2, although it appears in neither list.
        assertNull(db.getItem(4));
        assertEquals("root", db.getRootItem().name);
    }
}
