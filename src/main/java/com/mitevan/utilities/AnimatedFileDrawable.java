package com.mitevan.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.mitevan.view.BlaBlaApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * An animated sticker: a GIF file drawn frame by frame. Until start() the first frame shows; once
 * started it loops, and each view that shows it (setParentView) is redrawn for every frame. One
 * drawable may be shared by several views through the stickers cache.
 */
public class AnimatedFileDrawable extends BitmapDrawable {

    private static final long FRAME_MILLIS = 50;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public final ArrayList<View> parentViews = new ArrayList<>();
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            addParentView(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            parentViews.remove(v);
        }
    };
    private final Movie movie;
    private long startTime = -1;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            for (View view : parentViews) {
                view.invalidate();
            }
            if (!parentViews.isEmpty()) {
                uiHandler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public AnimatedFileDrawable(File file, boolean seekable) {
        super(BlaBlaApplication.getInstance().getResources(), BitmapFactory.decodeFile(file.getAbsolutePath()));
        movie = file.exists() ? Movie.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void runOnUiThread(Runnable runnable) {
        AndroidUtilities.runOnUIThread(runnable);
    }

    public void setParentView(View view) {
        if (view != null && !parentViews.contains(view)) {
            view.removeOnAttachStateChangeListener(attachListener);
            view.addOnAttachStateChangeListener(attachListener);
            addParentView(view);
        }
    }

    private void addParentView(View view) {
        if (!parentViews.contains(view)) {
            parentViews.add(view);
            if (startTime >= 0 && parentViews.size() == 1) {
                uiHandler.removeCallbacks(nextFrame);
                uiHandler.post(nextFrame);
            }
        }
    }

    /** Starts the loop; a drawable already started goes on where it is. */
    public void start() {
        if (startTime < 0 && movie != null && movie.duration() > 0) {
            startTime = SystemClock.uptimeMillis();
            uiHandler.post(nextFrame);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (startTime < 0 || movie == null || movie.width() <= 0 || movie.height() <= 0) {
            Bitmap first = getBitmap();
            if (first != null) {
                super.draw(canvas);
            }
            return;
        }
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % movie.duration()));
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / (float) movie.width(), getBounds().height() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
    }
}
