/*
 * Receives detected gestures: drag offsets, flings with start point and velocity, and scale
 * factors about a focus point.
 */
package com.mitevan.utilities.PhotoViewerControls.gestures;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);
	public void onFling(float startX, float startY, float velocityX,
            float velocityY);
	public void onScale(float scaleFactor, float focusX, float focusY);
}
