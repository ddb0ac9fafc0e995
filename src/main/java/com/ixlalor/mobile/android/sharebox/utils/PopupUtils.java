/*
 * Shows short toasts and one waiting dialog per activity. Each dialog is remembered in a static
 * weak-key map so hideWaiting can find it and dismiss it.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.WeakHashMap;

public final class PopupUtils {

    private static final WeakHashMap<Activity, ProgressDialog> WAITING = new WeakHashMap<>();

    private PopupUtils() {
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a waiting popup over the activity until hideWaiting.
     */
    public static void waiting(Activity activity) {
        // A second call for the same activity is ignored, so one hideWaiting call closes the
        // dialog.
        if (activity == null || WAITING.containsKey(activity)) {
            return;
        }
        // Indeterminate and not cancelable, so the user cannot close it; it ends through
        // hideWaiting.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.LOADING), true, false);
        WAITING.put(activity, dialog);
    }

    public static void hideWaiting(Activity activity) {
        // Removes the entry even if the dialog is no longer showing. A null activity, or one with
        // no dialog, does nothing.
        final ProgressDialog dialog = WAITING.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void hideWaiting(Fragment fragment) {
        // A fragment that is not attached gives a null activity, which changes nothing.
        hideWaiting(fragment.getActivity());
    }
}
