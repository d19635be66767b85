// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker), which no registry here serves: a
// Kotlin class used from Java as ImagePicker.Companion.with(activity)...start(). start() opens the
// system camera or image chooser for a result (REQUEST_CODE, the library's); it does not crop, and the result
// is the system app's: the chooser's answer carries the picked image's Uri as its data.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

public class ImagePicker {
    public static final Companion Companion = new Companion();
    public static final int REQUEST_CODE = 2404;

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private boolean camera;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            return this;
        }

        public Builder cameraOnly() {
            camera = true;
            return this;
        }

        public Builder galleryOnly() {
            camera = false;
            return this;
        }

        public void start() {
            // If neither cameraOnly nor galleryOnly is called, this goes straight to the gallery,
            // whereas the library first asks the user to choose.
            Intent intent = camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                android.util.Log.w("ImagePicker", "no app to pick an image", e);
            }
        }
    }
}
