/*
 * Contract for feeding MotionEvents to a detector that reports the gestures it finds to one
 * listener.
 */
package com.mitevan.utilities.PhotoViewerControls.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent ev);
	public boolean isScaling();
	
	public void setOnGestureListener(OnGestureListener listener);
}
