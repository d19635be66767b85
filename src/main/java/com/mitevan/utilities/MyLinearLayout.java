/*
 * Measures at each layout how much of the root view the window's visible frame leaves uncovered,
 * and reports that to the listener as the keyboard height, calling the keyboard shown when it is
 * more than a third of the root height.
 */
package com.mitevan.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener, at each layout, whether the soft keyboard is shown and
 * how high it is: the part of the window that the visible frame leaves out.
 */
public class MyLinearLayout extends LinearLayout {

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing, int keyboardHeight);
    }

    private Listener listener;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout pass, so the listener may get the same answer many times and
        // must cope with repeats.
        if (listener != null) {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            // Example: a 1920 px root with a visible frame from 72 to 1080 gives 1920 - 1008 =
            // 912, above 640, so shown. With no keyboard, a frame from 72 to 1920 still gives 72
            // for the status bar, which stays under the third and reads as hidden.
            int keyboardHeight = getRootView().getHeight() - (visible.bottom - visible.top);
            // As on the login screens, a keyboard takes more than a third of the window.
            listener.onSoftKeyboardShown(keyboardHeight > getRootView().getHeight() / 3, keyboardHeight);
        }
    }
}
