package com.mitevan.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells its listener when the soft keyboard shows or hides, with the keyboard's
 * height: the part of the layout's height that the window's visible frame no longer covers.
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
        if (listener == null)
            return;
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = getRootView().getHeight() - visible.bottom;
        listener.onSoftKeyboardShown(keyboardHeight > AndroidUtilities.dp(100), keyboardHeight);
    }
}
