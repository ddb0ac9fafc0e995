/*
 * Tests for the screen that lists a share's items. shareIntent sends a three-item Share through a
 * real Parcel, so the activity receives a rebuilt copy. The items are shown sorted by name and
 * cannot be selected, and the home button finishes the screen. With no share extra the screen
 * finishes at once. On a large screen the window is sized as a popup.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import android.content.Intent;
import android.os.Parcel;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareItemsActivityTest {

    /** A share sent through a Parcel, as an intent between processes carries it. */
    private static Intent shareIntent() {
        final Share share = new Share();
        share.key = "KEY1";
        // Names in unsorted order and mixed case; the ids from hashCode only need to differ.
        for (String name : new String[]{"b", "A", "c"}) {
            final Item item = new Item();
            item.id = name.hashCode();
            item.name = name;
            share.items.add(item);
        }
        final Parcel parcel = Parcel.obtain();
        share.writeToParcel(parcel, 0);
        // Rewinds before reading, since writing left the position at the end of the data.
        parcel.setDataPosition(0);
        // Reading the parcel back tests that writeToParcel and CREATOR agree on field order.
        final Share received = Share.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return new Intent(app(), ShareItemsActivity.class).putExtra(ShareItemsActivity.EXTRA_SHARE, received);
    }

    @Test
    public void theItemsAreListedByNameAndDisabled() {
        final ShareItemsActivity activity = Robolectric.buildActivity(ShareItemsActivity.class, shareIntent()).setup().get();
        final ListAdapter adapter = ((ListView) activity.findViewById(R.id.listViewItems)).getAdapter();

        assertEquals(3, adapter.getCount());
        // "b", "A", "c" come out as "A", "b", "c".
        assertEquals("A", ((Item) adapter.getItem(0)).name);
        assertEquals("c", ((Item) adapter.getItem(2)).name);
        // Entries are shown but cannot be clicked.
        assertFalse(adapter.isEnabled(0));

        // The up button finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAShareItFinishes() {
        // Without EXTRA_SHARE the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(ShareItemsActivity.class).setup().get().isFinishing());
    }

    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1280dp")
    public void onATabletItIsAPopup() {
        final ShareItemsActivity activity = Robolectric.buildActivity(ShareItemsActivity.class, shareIntent()).setup().get();
        final float density = activity.getResources().getDisplayMetrics().density;
        // The window width is 600 dp in pixels, computed with this screen's density and truncated
        // to int.
        assertEquals((int) (600 * density), activity.getWindow().getAttributes().width);
    }
}
