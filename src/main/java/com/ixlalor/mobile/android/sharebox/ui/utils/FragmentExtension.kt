/*
 * Wraps fragment transactions. One helper replaces a container's fragment and can run the commit
 * at once; the other shows a dialog fragment, optionally only one per tag.
 */
package com.ixlalor.mobile.android.sharebox.ui.utils

import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

fun FragmentManager.replace(
        containerId: Int,
        fragment: Fragment,
        shouldAddToBackStack: Boolean = false,
        tag: String? = null,
        executePendingTransactions: Boolean = true
) = beginTransaction().let {
    it.replace(containerId, fragment, tag)
    if (shouldAddToBackStack) it.addToBackStack(null)
    // Allows committing after state is saved, at the cost of the change possibly being lost on
    // restore.
    it.commitAllowingStateLoss()
    if (executePendingTransactions) this.executePendingTransactions()
}

private inline fun <reified F: Fragment> FragmentManager.showDialog(
        singleInstance: Boolean = true,
        fragment: DialogFragment? = null,
        targetFragment: Fragment? = null,
        tag: String? = null
): DialogFragment? {
    val fragmentTag = tag ?: F::class.java.name
    if (singleInstance && findFragmentByTag(fragmentTag) != null) {
        return null
    }

    // Without a given fragment, F is built through its no-arg constructor
    return (fragment ?: F::class.java.getConstructor().newInstance() as DialogFragment).apply {
        targetFragment?.let {
            setTargetFragment(it, 0)
        }

        show(this@showDialog, fragmentTag)
    }
}
