/*
 * Turns touch gestures on an ImageView into a zoom-and-pan image matrix. mBaseMatrix fits the
 * drawable into the view, and mSuppMatrix holds the user's zoom and pan on top of it. mDrawMatrix
 * is their product and the only matrix handed to the view. Every gesture changes mSuppMatrix and
 * then calls applyMatrix, which clamps the picture to the view's edges and pushes the result.
 * onPreDraw rebuilds the fit and clears the zoom whenever the drawable or the view size changes,
 * and after cleanup every callback does nothing.
 */
package com.mitevan.utilities.PhotoViewerControls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom (1x to 3x), drag to pan, double tap to toggle the
 * zoom, and a single tap on the photo reported to the OnPhotoTapListener. The picture is shown
 * fitted to the centre of the view; the attacher switches the view to ScaleType.MATRIX.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    /**
     * Gets the tap position relative to the shown picture, from 0 to 1 on each axis.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Scratch buffer that getScale reuses to read matrix values without allocating.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;
    private Drawable mLastDrawable;
    /**
     * The drawable and size seen at the last fit, compared in onPreDraw to spot changes.
     */
    private int mLastWidth, mLastHeight;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        Context context = imageView.getContext();
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnPreDrawListener(this);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Skips a pinch that would push further past a limit. At full zoom only shrinking
                // passes, and at no zoom only enlarging passes.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Keep the result inside the allowed range.
                    factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning during a pinch, so moving two fingers only zooms. The distances are
                // the old position minus the new one, hence the negation.
                if (!mScaleDetector.isInProgress()) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 1.75 it zooms in to 1.75 around the tap, otherwise back to 1. From 2.5 the
                // factor is 1/2.5 = 0.4.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Position as a fraction of the shown picture: a tap at x 250 on a picture
                    // spanning 0 to 1000 gives 0.25.
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Detaches from the ImageView; call it when the view goes away.
     */
    public void cleanup() {
        // Repeat calls do nothing. After the first call, onTouch returns false, and onPreDraw and
        // applyMatrix skip their work because mImageView is null.
        if (mImageView == null) return;
        mImageView.setOnTouchListener(null);
        ViewTreeObserver observer = mImageView.getViewTreeObserver();
        if (observer.isAlive()) observer.removeOnPreDrawListener(this);
        mPhotoTapListener = null;
        mImageView = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView == null || mImageView.getDrawable() == null) return false;
        // The scale detector runs first so that isInProgress is current when onScroll checks it.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consumes every event while a drawable is shown, so the view's own touch handling never
        // sees them.
        return true;
    }

    /**
     * The picture is loaded asynchronously, so the fit is computed again whenever the drawable or
     * the view size changes.
     */
    @Override
    public boolean onPreDraw() {
        if (mImageView != null) {
            Drawable drawable = mImageView.getDrawable();
            if (drawable != mLastDrawable || mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight) {
                mLastDrawable = drawable;
                mLastWidth = mImageView.getWidth();
                mLastHeight = mImageView.getHeight();
                updateBaseMatrix(drawable);
            }
        }
        // Returning true lets the frame draw.
        return true;
    }

    private void updateBaseMatrix(Drawable drawable) {
        mBaseMatrix.reset();
        // A new fit also discards the user's zoom and pan.
        mSuppMatrix.reset();
        // With no drawable, or one without a positive intrinsic size, the fit stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, mLastWidth, mLastHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Zoom relative to the fit. Only uniform scaling and translation reach mSuppMatrix, so its
        // x scale is the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        if (mImageView == null) return null;
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) return null;
        // Maps the drawable's own bounds through the current draw matrix, giving where the picture
        // sits in view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the zoomed picture from being dragged away from the view's edges, then shows it.
     */
    private void applyMatrix() {
        if (mImageView == null) return;
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float width = mImageView.getWidth(), height = mImageView.getHeight();
            // On each axis, a picture smaller than the view is centred, and a larger one is pulled
            // back over any gap at an edge. For a view 1000 wide, an 800-wide picture at left 50
            // moves 50 to left 100. A 1500-wide picture spanning -600 to 900 moves 100 to the
            // right.
            float dx = rect.width() <= width ? (width - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
            float dy = rect.height() <= height ? (height - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
            // The correction goes into mSuppMatrix, so the next gesture starts from the clamped
            // position, and the draw matrix is then rebuilt from it.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
