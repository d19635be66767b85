/*
 * Turns sizes given in dp into pixels through AndroidUtilities.dp and builds FrameLayout
 * parameters from them.
 */
package com.mitevan.utilities.EmojiComponents;

import android.widget.FrameLayout;

import com.mitevan.utilities.AndroidUtilities;

/**
 * Layout parameters for views built in code.
 */
public class LayoutHelper {

    /** Frame layout parameters of the given size in dp (or MATCH_PARENT / WRAP_CONTENT) and gravity. */
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    private static int size(int dp) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and pass through unscaled;
        // createFrame(48, WRAP_CONTENT, Gravity.CENTER) scales only the 48.
        return dp < 0 ? dp : AndroidUtilities.dp(dp);
    }
}
