/*
 * SeekBar whose colours are set through tint lists: the thumb tint, the progress-background tint
 * for the track and the progress tint for the played part.
 */
package com.mitevan.utilities.SeekbarComponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of the older voice-note rows, coloured per bubble: its thumb, its track and the
 * played part (the scrubber).
 */
public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The thumb's colour at rest and while pressed; the third colour is that of its label. */
    public void setThumbColor(int startColor, int endColor, int textColor) {
        // States are matched in order, so the pressed state takes endColor and the empty state set
        // matches everything else with startColor.
        setThumbTintList(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{endColor, startColor}));
    }

    public void setTrackColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setScrubberColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
