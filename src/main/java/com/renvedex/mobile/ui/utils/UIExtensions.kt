package com.renvedex.mobile.ui.utils

import android.content.res.Resources
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/**
 * Saves the hierarchy state for each child in the given view group.
 * The same object is used for all children.
 * @return the saved view states
 */
internal fun ViewGroup.saveChildViewStates(): SparseArray<Parcelable?> {
    // All children write into one array keyed by view id, so two views sharing an id overwrite
    // each other's state.
    val outState = SparseArray<Parcelable?>()
    children.forEach {
        it.saveHierarchyState(outState)
    }
    return outState
}

/**
 * Restores the hierarchy state for each child in the given view group.
 * The same object is used for all children.
 */
internal fun ViewGroup.restoreChildViewStates(childViewStates: SparseArray<Parcelable?>) {
    children.forEach {
        it.restoreHierarchyState(childViewStates)
    }
}

/**
 * The result is truncated, not rounded: 3 dp at density 2.75 gives 8.25, which becomes 8 px.
 */
internal fun Int.fromDpToPx(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

internal fun Float.fromDpToPx(): Float {
    return this * Resources.getSystem().displayMetrics.density
}

internal fun Float.fromSpToPx(): Float {
    return this * Resources.getSystem().displayMetrics.scaledDensity
}

internal fun Float.fromPxToDp(): Float {
    return this / Resources.getSystem().displayMetrics.density
}

/**
 * Strips dots, slashes, parentheses, spaces, hyphens and plus signs, so "+44 (0) 20-1234" becomes
 * "440201234".
 */
internal fun String.unmask(): String {
    return replace("[./() \\-+]".toRegex(), "")
}

internal fun Boolean.toInt() = if (this) 1 else 0
