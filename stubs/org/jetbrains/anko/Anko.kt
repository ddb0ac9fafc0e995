/*
 * Stand-in of the Anko helpers the app calls (the library is not served): written from their
 * callers.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

fun TextView.setTextResource(resource: Int) = setText(resource)

inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
