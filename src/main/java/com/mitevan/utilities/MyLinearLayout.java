package com.mitevan.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout at the root of a screen with a text field; the screens that hold one are told
 * when the soft keyboard shows or hides, with its height.
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing, int keyboardHeight);
    }
}
