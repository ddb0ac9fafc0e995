package com.ixlalor.mobile.android.sharebox.ui.base

/**
 * What a presenter drives.
 */
interface View
