/*
 * Contract a presenter follows: a view of type V is attached, detached, then destroyed.
 */
package com.ixlalor.mobile.android.sharebox.ui.base

interface BasePresenter<V> {

    fun onViewAttached(view: V)

    fun onViewDetached()

    fun onDestroy()
}
