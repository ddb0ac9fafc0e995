/*
 * Screen helpers: classify a device as a phone by its smallest width, size a window to a fixed dp
 * box converted to pixels, and read EditText content without a null.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;

public final class UIUtils {

    private static final int POPUP_WIDTH_DP = 600;
    private static final int POPUP_HEIGHT_DP = 450;

    private UIUtils() {
    }

    /**
     * A phone is a device whose smallest width is under 600dp.
     */
    public static boolean isPhoneDevice(Context context) {
        // Strictly under, so 599dp counts as a phone and 600dp does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * Shows the window as a popup of 600x450dp.
     */
    public static void resizePopupWindow(Window window, Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // The casts truncate, so density 1.33 gives 798 by 598 pixels.
        window.setLayout((int) (POPUP_WIDTH_DP * density), (int) (POPUP_HEIGHT_DP * density));
    }

    public static boolean isEmpty(EditText editText) {
        // Text made only of whitespace counts as empty.
        return getText(editText).trim().length() == 0;
    }

    public static String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }
}
