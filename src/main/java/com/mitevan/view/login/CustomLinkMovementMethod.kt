/*
 * Acts only on the finger-up event. It maps the touch to a character offset, and when a URLSpan
 * covers that offset it passes the span's url to the callback and consumes the event, so the
 * span's own onClick never runs.
 */
package com.mitevan.view.login

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Hands the address of a tapped link to onLinkClicked instead of opening it directly. Touches
 * outside links are handled as by LinkMovementMethod.
 */
class CustomLinkMovementMethod(private val onLinkClicked: (String) -> Unit) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Same offset lookup as LinkMovementMethod: from the touch point to the character
            // under it.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            // getOffsetForHorizontal returns the nearest offset, so a tap in blank space right of
            // a line's end maps to that line's last character.
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            // When spans overlap at the offset, the first one returned is used.
            val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            if (link != null) {
                onLinkClicked(link.url)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
