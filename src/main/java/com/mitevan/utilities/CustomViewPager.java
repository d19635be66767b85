/*
 * Turns the pager's swiping on and off: while disabled it neither starts a drag nor takes over
 * touches, and pages change only through setCurrentItem.
 */
package com.mitevan.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose swiping can be turned off; its pages then change only as the code sets them.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, super is never called, so the pager cannot start a drag from this
        // event.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while disabled also lets the views inside a page keep getting their own
        // touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
