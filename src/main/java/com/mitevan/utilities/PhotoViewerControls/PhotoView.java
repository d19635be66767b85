/*
 * Image view that becomes zoomable as soon as it is constructed, by attaching a PhotoViewAttacher
 * to itself.
 */
package com.mitevan.utilities.PhotoViewerControls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that the user can pinch, pan and double-tap to zoom, through a PhotoViewAttacher.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No field holds the attacher. It lives on through the touch and pre-draw listeners it
        // registers on this view.
        new PhotoViewAttacher(this);
    }
}
