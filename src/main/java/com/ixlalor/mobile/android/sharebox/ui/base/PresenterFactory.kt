/*
 * Supplies a presenter of type P when create is called.
 */
package com.ixlalor.mobile.android.sharebox.ui.base

interface PresenterFactory<P> {
    fun create(): P
}
