/*
 * Gives an image button a filled oval drawable as its background, so the icon sits on a coloured
 * circle.
 */
package com.mitevan.utilities.FloatingActionButtonComponents.ActionButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A round action button showing its icon on a filled circle.
 */
public class FloatingActionButton extends AppCompatImageButton {

    private static final int COLOR = 0xffEB306F;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(COLOR);
        // Set after super has applied the XML attributes, so any background given in the layout is
        // replaced. The oval fills the view's bounds, so a square view shows a circle and a
        // non-square one an ellipse.
        setBackground(circle);
    }
}
