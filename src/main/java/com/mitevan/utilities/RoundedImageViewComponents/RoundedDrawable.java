/*
 * Drawable that paints a bitmap through a shader into a rounded rectangle, with a stroked border
 * on top. The shader is made once in the constructor, and its matrix is recomputed in each draw
 * from the current bounds. The setters return this so calls can be chained.
 */
package com.mitevan.utilities.RoundedImageViewComponents;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with rounded corners, scaled to fill its bounds, with an optional border.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();
    private float cornerRadius;
    private float borderWidth;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // Without a bitmap there is no shader, and draw paints only the border.
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public RoundedDrawable setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // FILL stretches each axis separately, so a 200 by 100 bitmap in 100 by 100 bounds is
            // squeezed to half its width.
            shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
            bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            // Insetting by half the stroke keeps the whole border inside the bounds.
            rect.inset(borderWidth / 2, borderWidth / 2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the bitmap fades; the border keeps its alpha.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
