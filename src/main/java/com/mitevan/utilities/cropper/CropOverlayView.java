/*
 * Declares an empty public class that holds no state or behaviour.
 */
package com.mitevan.utilities.cropper;

public class CropOverlayView {
}
