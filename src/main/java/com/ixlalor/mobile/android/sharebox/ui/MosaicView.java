/*
 * Lays out up to four images, loaded from file paths, as a tiled mosaic that fills the whole view.
 * setImagePaths rebuilds the child image views and requests a layout, and onLayout then splits the
 * view's area according to how many images there are.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class MosaicView extends ViewGroup {

    private ImageView[] mImageViews;

    public MosaicView(Context context) {
        super(context);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MosaicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImagePaths(String... paths) {
        removeAllViews();

        // Paths beyond the fourth are ignored, and passing no paths leaves an empty array that
        // onLayout skips.
        mImageViews = new ImageView[Math.min(4, paths.length)];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = mImageViews[i] = new ImageView(getContext());
            imageView.setImageURI(Uri.fromFile(new File(paths[i])));
            // CENTER_CROP fills each tile, cropping images whose aspect ratio differs from the
            // tile's.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageViews[i]);
        }

        invalidate();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = r - l;
        final int h = b - t;

        if (mImageViews != null) {
            // One image fills the view, and two split it into left and right halves. Three place
            // one image in the left half and two stacked quarters on the right, while four fill
            // the quadrants. Integer halving gives any extra pixel to the right or bottom tile:
            // with w = 201, the left column spans 0 to 100 and the right column spans 100 to 201.
            switch (mImageViews.length) {
                case 0: {
                    break;
                }
                case 1: {
                    mImageViews[0].layout(0, 0, w, h);
                    break;
                }
                case 2: {
                    mImageViews[0].layout(0, 0, w / 2, h);
                    mImageViews[1].layout(w / 2, 0, w, h);
                    break;
                }
                case 3: {
                    mImageViews[0].layout(0, 0, w / 2, h);
                    mImageViews[1].layout(w / 2, 0, w, h / 2);
                    mImageViews[2].layout(w / 2, h / 2, w, h);
                    break;
                }
                default: {
                    mImageViews[0].layout(0, 0, w / 2, h / 2);
                    mImageViews[1].layout(w / 2, 0, w, h / 2);
                    mImageViews[2].layout(w / 2, h / 2, w, h);
                    mImageViews[3].layout(0, h / 2, w / 2, h);
                }
            }
        }
    }
}
