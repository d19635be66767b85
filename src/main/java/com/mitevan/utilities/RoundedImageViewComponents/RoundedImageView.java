/*
 * ImageView whose entire drawing is clipped to a path built from its shape settings. The shape is
 * read once in the constructors or set later corner by corner. draw rebuilds the path through
 * updateClipPath only when the padded content area has changed, then clips, draws and restores the
 * canvas.
 */
package com.mitevan.utilities.RoundedImageViewComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that clips what it draws (image and background) to an oval or to a rectangle with
 * rounded corners, inside its padding.
 * <p>
 * The shape comes from two optional layout attributes, looked up by name so that this class does
 * not depend on the app's generated R: {@code app:riv_oval} (boolean) and
 * {@code app:riv_corner_radius} (dimension). They take effect only when the app's resources declare
 * them ({@code <attr name="riv_oval" format="boolean"/>},
 * {@code <attr name="riv_corner_radius" format="dimension"/>}). Without either the view draws like
 * a plain ImageView.
 */
public class RoundedImageView extends AppCompatImageView {

    private boolean oval;
    private float cornerRadius;
    /** Per-corner radii (top left, top right, bottom right, bottom left, two values each), or null. */
    private float[] cornerRadii;
    private final Path clipPath = new Path();
    private final RectF clipBounds = new RectF();

    /**
     * No attributes here, so the view starts with no shape and draws unclipped until
     * setCornerRadius is called.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readShape(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readShape(context, attrs, defStyleAttr);
    }

    private void readShape(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        // getIdentifier gives 0 when the attribute is not declared, and that setting then keeps
        // its default.
        int ovalAttr = context.getResources().getIdentifier("riv_oval", "attr", context.getPackageName());
        int radiusAttr = context.getResources().getIdentifier("riv_corner_radius", "attr", context.getPackageName());
        if (ovalAttr != 0) {
            // The attribute array has one entry, so the value is at index 0. recycle hands the
            // TypedArray back after reading.
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{ovalAttr}, defStyleAttr, 0);
            oval = values.getBoolean(0, false);
            values.recycle();
        }
        if (radiusAttr != 0) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{radiusAttr}, defStyleAttr, 0);
            cornerRadius = values.getDimension(0, 0);
            values.recycle();
        }
    }

    /**
     * Rebuilds the clip path when the content area (size minus padding) has changed.
     */
    private void updateClipPath() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Unchanged bounds keep the cached path, so most frames do no path work.
        if (clipBounds.left == left && clipBounds.top == top && clipBounds.right == right && clipBounds.bottom == bottom) {
            return;
        }
        clipBounds.set(left, top, right, bottom);
        clipPath.reset();
        // An empty content area leaves the path empty, and draw then skips clipping.
        if (clipBounds.width() <= 0 || clipBounds.height() <= 0) {
            return;
        }
        // Oval wins over per-corner radii, which win over the single radius.
        if (oval) {
            clipPath.addOval(clipBounds, Path.Direction.CW);
        } else if (cornerRadii != null) {
            clipPath.addRoundRect(clipBounds, cornerRadii, Path.Direction.CW);
        } else if (cornerRadius > 0) {
            clipPath.addRoundRect(clipBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    /** Rounds each corner by its own radius in pixels, as chat bubbles square the corner of their tail. */
    public void setCornerRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // The array runs clockwise from top left, so the bottom-left argument goes last.
        // setCornerRadius(16, 16, 0, 16) squares only the bottom-left corner.
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        // Clearing the cached bounds makes the next draw rebuild the path.
        clipBounds.setEmpty();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // No shape is set: draw as a plain ImageView without saving the canvas.
        if (!oval && cornerRadius <= 0 && cornerRadii == null) {
            super.draw(canvas);
            return;
        }
        updateClipPath();
        if (clipPath.isEmpty()) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        // View.draw also paints the background, so the background is clipped too.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        // Restoring to the saved count removes the clip for whatever is drawn after this view.
        canvas.restoreToCount(save);
    }
}
