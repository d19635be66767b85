/*
 * Draws a voice note's waveform as forty vertical bars centred on the view's middle line.
 * setWaveform cuts the byte array into forty equal segments, averages the absolute byte values of
 * each, and scales them so the loudest bar reaches 1. setProgress stores the played share. Both
 * then request a redraw, and onDraw paints each bar in the played or the rest colour depending on
 * where its left edge falls.
 */
package com.mitevan.view.Chatting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mitevan.utilities.AndroidUtilities;

/**
 * The waveform of a voice note: bars whose heights follow the loudness along the recording (the
 * recorded file's bytes, taken in equal segments), the played part in a stronger colour.
 */
public class SeekBarWaveform extends View {

    private static final int BARS = 40;
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Heights from 0 to 1, one per bar, refilled whole by every setWaveform call.
     */
    private final float[] levels = new float[BARS];
    private float progress;

    public SeekBarWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        playedPaint.setColor(0xffEB306F);
        restPaint.setColor(0xffBDBDBD);
    }

    /** Takes the bars from the recording's bytes; none (null) gives flat bars. */
    public void setWaveform(byte[] bytes) {
        float max = 0;
        for (int bar = 0; bar < BARS; bar++) {
            levels[bar] = 0;
            // An array shorter than forty bytes, or null, leaves every level at zero, so all bars
            // come out flat.
            if (bytes != null && bytes.length >= BARS) {
                // Integer division spreads the bytes evenly: with 100 bytes, bar 0 takes indices 0
                // to 1 (0 to 100/40 = 2) and bar 1 takes 2 to 4 (up to 200/40 = 5).
                int from = bar * bytes.length / BARS;
                int to = (bar + 1) * bytes.length / BARS;
                long sum = 0;
                for (int i = from; i < to; i++) {
                    sum += Math.abs(bytes[i]);
                }
                levels[bar] = sum / (float) Math.max(1, to - from);
            }
            max = Math.max(max, levels[bar]);
        }
        for (int bar = 0; bar < BARS; bar++) {
            // Dividing by the largest average makes the loudest bar 1; when every average is 0,
            // all levels stay 0 rather than dividing by zero.
            levels[bar] = max > 0 ? levels[bar] / max : 0;
        }
        invalidate();
    }

    /** The played share, from 0 to 1. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) BARS;
        // Leaves a one-dp gap between neighbouring bars but keeps each bar at least one pixel
        // wide.
        float barWidth = Math.max(1, step - AndroidUtilities.dp(1));
        float middle = getHeight() / 2f;
        float minHalf = AndroidUtilities.dp(1);
        for (int bar = 0; bar < BARS; bar++) {
            // The one-dp floor keeps silent bars visible as a thin line two dp tall.
            float half = Math.max(minHalf, levels[bar] * middle);
            float left = bar * step;
            // With progress 0.5 on a 400-pixel view, bars whose left edge is under 200 get the
            // played colour.
            canvas.drawRect(left, middle - half, left + barWidth, middle + half, left < progress * getWidth() ? playedPaint : restPaint);
        }
    }
}
