/*
 * Turns a picture file into a Bitmap fit for showing or sending, in two passes. A bounds-only
 * decode picks a power-of-two subsample, and a Matrix then applies the exact remaining scale and
 * any EXIF rotation in one createBitmap call.
 */
package com.mitevan.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.mitevan.utilities.Log;

/**
 * Scales pictures down before they are stored or sent.
 */
public class ImageController {

    /** The longest side, in pixels, of a compressed picture. */
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the picture at path no larger than MAX_SIDE on its longest side and turned upright
     * as its EXIF orientation says. Returns null when the file can't be decoded.
     */
    public static Bitmap ImageCompress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds stay at zero or below when the file can't be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the subsample while halving once more still leaves the longest side at least
        // MAX_SIDE. A 4000x3000 picture stops at 2 and decodes at about 2000x1500, never below
        // 1280.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        // This is the exact scale still needed: 1280/2000 = 0.64 turns 2000x1500 into 1280x960. A
        // value of 1 or more leaves the size as it is.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1) {
            matrix.postScale(scale, scale);
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (Exception e) {
            // An unreadable EXIF block only skips the rotation; the scaled picture is still
            // returned.
            Log.exception(e);
        }
        if (matrix.isIdentity()) {
            // There is nothing to change, so the decoded bitmap is returned without a copy.
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, and recycling it then would destroy the
        // result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
