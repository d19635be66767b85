// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe), which no registry here
// serves: a FrameLayout whose last child (the surface) slides left, by dragging or by open(), to
// uncover the first child (the bottom view, laid out against the right edge); released past half
// way it opens, otherwise it closes. Listeners hear each step (release speeds are not measured:
// onHandRelease gets 0, 0).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum Status { Middle, Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private Status status = Status.Close;
    private float downX, downY, downOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    public void open(boolean smooth) {
        moveTo(-dragDistance(), Status.Open, smooth);
    }

    public void close(boolean smooth) {
        moveTo(0, Status.Close, smooth);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int dragDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void moveTo(float offset, Status target, boolean smooth) {
        View surface = surface();
        if (surface == null) return;
        if (status != target && status != Status.Middle) {
            for (SwipeListener l : new ArrayList<>(listeners)) {
                if (target == Status.Open) l.onStartOpen(this); else l.onStartClose(this);
            }
        }
        Runnable done = () -> {
            Status old = status;
            status = target;
            if (old == target) return;
            for (SwipeListener l : new ArrayList<>(listeners)) {
                if (target == Status.Open) l.onOpen(this); else l.onClose(this);
            }
        };
        surface.animate().cancel();
        if (smooth && isLaidOut()) {
            surface.animate().translationX(offset).setDuration(200).withEndAction(done).start();
        } else {
            surface.setTranslationX(offset);
            done.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View back = getChildAt(0);
        int w = back.getMeasuredWidth();
        int r = getWidth() - getPaddingRight();
        // The bottom view stays fixed against the right edge while the surface slides over it, as
        // in the library's LayDown mode; PullOut, where the bottom view moves out with the
        // surface, is not imitated.
        back.layout(r - w, back.getTop(), r, back.getBottom());
        View surface = surface();
        if (surface != null) surface.setTranslationX(status == Status.Open ? -w : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return dragDistance() > 0 || super.onTouchEvent(ev);
    }

    /** Follows a horizontal drag; true while one is under way. */
    private boolean track(MotionEvent ev) {
        View surface = surface();
        int distance = dragDistance();
        if (surface == null || distance == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = surface.getTranslationX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        if (status == Status.Close) l.onStartOpen(this); else l.onStartClose(this);
                    }
                    status = Status.Middle;
                }
                if (dragging) {
                    // The surface only moves left, clamped between minus the bottom view's width
                    // and zero; the library can also drag toward the right, top and bottom edges,
                    // with a bottom view for each edge.
                    float offset = Math.max(-distance, Math.min(0, downOffset + dx));
                    surface.setTranslationX(offset);
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        l.onUpdate(this, surface.getLeft() + (int) offset, surface.getTop());
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, 0, 0);
                if (surface.getTranslationX() < -distance / 2f) open(true); else close(true);
                return true;
            default:
                return dragging;
        }
    }
}
