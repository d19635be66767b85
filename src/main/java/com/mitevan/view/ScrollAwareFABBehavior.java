/*
 * Set on a floating action button inside a CoordinatorLayout, this behaviour accepts vertical
 * nested scrolls so it receives each scroll step. It hides the button on a downward scroll and
 * shows it on an upward one. setScrollInterface only stores the given host.
 */
package com.mitevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The layout behaviour of a list screen's floating action button: the button hides while the list
 * scrolls down and shows again as it scrolls up. The screens hand it their host activity.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /** The host activity of a screen with such a button. */
    public interface ScrollInterface {
    }

    private ScrollInterface scrollInterface;

    /**
     * The context-and-attributes constructor lets a layout file name this behaviour.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollInterface(ScrollInterface scrollInterface) {
        this.scrollInterface = scrollInterface;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Returning true for vertical scrolls is what makes CoordinatorLayout deliver
        // onNestedScroll; other axes are left to the base class.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // dyConsumed is the distance the list moved: 12 hides a visible button, -5 shows a hidden
        // one, and 0 changes nothing. Because the show test checks for anything but VISIBLE, it
        // also brings back a button left INVISIBLE by the hide.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton button) {
                    // hide() leaves the button GONE, which would stop the nested scroll calls
                    button.setVisibility(View.INVISIBLE);
                }
            });
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE)
            child.show();
    }
}
