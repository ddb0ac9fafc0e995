/*
 * Part of a small stand-in of the modified Universal Image Loader the app calls (that version is
 * not served): only the members AdvImageLoader uses, written from its calls.
 */
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
    /** Decoded at full size. */
    NONE,
    /** Decoded at 1/2, 1/4, 1/8... of the source, the smallest that still covers the target. */
    IN_SAMPLE_POWER_OF_2
}
