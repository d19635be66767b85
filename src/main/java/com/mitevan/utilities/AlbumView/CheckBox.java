package com.mitevan.utilities.AlbumView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mitevan.utilities.AndroidUtilities;

/**
 * A round check mark of a list row: a filled circle in its colour with the check drawable on it
 * when checked, an empty ring otherwise; checking it animates the circle in.
 */
public class CheckBox extends View {

    private final Drawable checkDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = 22;
    private int checkOffset;
    private boolean drawBackground;
    private boolean checked;
    private float progress;

    public CheckBox(Context context, int checkResId) {
        super(context);
        checkDrawable = ContextCompat.getDrawable(context, checkResId);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dp(1.5f));
        ringPaint.setColor(0xffffffff);
    }

    /** The circle's diameter in dp, within the view's own size. */
    public void setSize(int size) {
        this.size = size;
    }

    /** How far the check drawable sits below the circle's middle, in pixels. */
    public void setCheckOffset(int offset) {
        checkOffset = offset;
    }

    /** Whether the ring shows while unchecked. */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setChecked(boolean checked, boolean animated) {
        this.checked = checked;
        animate().cancel();
        if (checked && animated) {
            progress = 0;
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0, 1).setDuration(200);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = checked ? 1 : 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(AndroidUtilities.dp(size) / 2f, Math.min(cx, cy)) - AndroidUtilities.dp(1);
        if (drawBackground || checked) {
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
        if (checked && progress > 0) {
            canvas.drawCircle(cx, cy, radius * progress, paint);
            if (checkDrawable != null) {
                int half = (int) (radius / 2);
                checkDrawable.setBounds((int) cx - half, (int) cy - half + checkOffset, (int) cx + half, (int) cy + half + checkOffset);
                checkDrawable.draw(canvas);
            }
        }
    }
}
