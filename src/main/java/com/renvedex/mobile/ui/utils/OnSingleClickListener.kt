/*
 * A click listener that ignores clicks arriving within an interval of the last accepted one and
 * forwards the rest to a callback.
 */
package com.renvedex.mobile.ui.utils

import android.os.SystemClock
import android.view.View

class OnSingleClickListener(
    private var defaultInterval: Int = 1000,
    private val onSingleClick: (View) -> Unit) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        // The interval is in milliseconds, as elapsedRealtime is; with 1000, clicks at 5000 and
        // 5400 ms pass only the first.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSingleClick(v)
    }
}
