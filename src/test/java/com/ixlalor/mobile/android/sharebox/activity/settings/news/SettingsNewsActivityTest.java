/*
 * Checks that SettingsNewsActivity keeps its "changelogs" NewsFragment across recreation and does
 * not add a second copy. The fragment's WebView loads NEWS_URL. Back steps through the WebView's
 * history while it has any, and only then finishes the activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.news;

import android.webkit.WebView;

import com.ixlalor.mobile.android.sharebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsNewsActivityTest {

    @Test
    public void theNewsFragmentIsKeptAcrossRecreationAndBackGoesThroughItsHistory() {
        final ActivityController<SettingsNewsActivity> controller = Robolectric.buildActivity(SettingsNewsActivity.class).setup();
        final NewsFragment fragment = (NewsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("changelogs");
        // recreate() destroys and rebuilds the activity, as a configuration change would.
        controller.recreate();
        final SettingsNewsActivity activity = controller.get();
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentByTag("changelogs"));
        // A single fragment shows that the rebuilt activity reused the kept one instead of adding
        // another.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        // The fragment's root view is the WebView itself.
        final ShadowWebView webView = shadowOf((WebView) fragment.getView());
        assertEquals(activity.getString(R.string.NEWS_URL), webView.getLastLoadedUrl());
        // While the WebView can go back, the back press is consumed by one goBack call and the
        // activity stays open.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.setCanGoBack(false);
        // With no history left, back falls through to the default behaviour and finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
