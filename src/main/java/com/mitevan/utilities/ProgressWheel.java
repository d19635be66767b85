/*
 * Custom view that draws a progress ring with a centred label. The arc length in degrees and the
 * label are its only state. Each setter clamps the arc, stores it and calls invalidate, and onDraw
 * works out the circle from the current size and padding on every frame.
 */
package com.mitevan.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator: a grey rim, an arc over it for the progress (0 to 360 degrees,
 * drawn clockwise from the top) and a short text, such as the seconds left, in the middle.
 */
public class ProgressWheel extends View {

    /** One step of {@link #incrementProgress(String)}: a full wheel in 30 steps, one a second. */
    private static final int STEP_DEGREES = 12;
    private static final int FULL_DEGREES = 360;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private int progress = 0;
    private String text = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: on a density-2 screen the strokes are 8 px and the text 28 px.
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.parseColor("#E91E63"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    /** Empties the wheel and its text. */
    public void clearProgress() {
        progress = 0;
        text = "";
        invalidate();
    }

    /** Moves the wheel one step on (never past full) and shows text in the middle. */
    public void incrementProgress(String text) {
        // Thirty calls fill the wheel. Later calls keep it at 360 but still update the text.
        progress = Math.min(progress + STEP_DEGREES, FULL_DEGREES);
        this.text = text;
        invalidate();
    }

    /** Sets the arc to degrees (0 to 360). */
    public void setProgress(int degrees) {
        // Clamps both ends: -5 draws no arc and 400 draws a full ring.
        progress = Math.max(0, Math.min(degrees, FULL_DEGREES));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width is kept clear so the stroke is not cut off at the edges. A 100 by
        // 100 view at density 2 gets a 92 px circle starting at 4.
        float inset = rimPaint.getStrokeWidth() / 2;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - 2 * inset;
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        circleBounds.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(circleBounds, 0, FULL_DEGREES, false, rimPaint);
        // -90 degrees is the top, since Android angles start at three o'clock and run clockwise.
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        // Ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // text, not its baseline, on the centre.
        float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
    }
}
