package com.mitevan.utilities.text;

import android.graphics.Rect;
import android.view.View;

/**
 * Compatibility counterpart of the platform TransformationMethod, declaring the same two
 * callbacks.
 */
public interface TransformationMethodCompat  {
    public abstract CharSequence getTransformation(CharSequence source, View view);

    /**
     * Notify the TransformationMethod of changes to its View's focus.
     */
    public abstract void onFocusChanged(View view, CharSequence sourceText,
                                        boolean focused, int direction, Rect previouslyFocusedRect);
}
