/*
 * An extension that installs a debouncing OnSingleClickListener on a view, replacing its current
 * click listener.
 */
@file:JvmName("OnSingleClickListenerKt")

package com.renvedex.mobile.ui.utils

import android.view.View

fun View.setOnSingleClickListener(defaultInterval: Int = 1000, onSingleClick: (View) -> Unit) {
    // Each call builds a fresh listener, so its last-click time starts at zero.
    val safeClickListener = OnSingleClickListener(defaultInterval) {
        onSingleClick.invoke(it)
    }
    setOnClickListener(safeClickListener)
}
