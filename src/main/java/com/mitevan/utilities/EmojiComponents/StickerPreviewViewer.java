/*
 * Shows one sticker enlarged in a full-screen translucent overlay window above the current
 * activity, and closes it when the touch ends. setParentActivity must run first, since it builds
 * the window views and layout parameters that open, close and destroy all use. open picks a path
 * from the first character of the id: ids starting with "1" play as animated GIFs decoded from the
 * app's private files and cached in memory, and all others load as PNGs through Glide. The window
 * is added to the WindowManager only on the first open while hidden, with screen orientation
 * locked; close or destroy removes it and resets the shared isVisible and currentSticker state.
 */
package com.mitevan.utilities.EmojiComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.AnimatedFileDrawable;
import com.mitevan.utilities.CachingComponents.ImageCache;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class StickerPreviewViewer {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built viewer.
     */
    private static volatile StickerPreviewViewer Instance = null;

    private Activity parentActivity;
    private FrameLayout containerView;
    private FrameLayout windowView;
    private ColorDrawable backgroundDrawable = new ColorDrawable(0xAAFFFFFF);
    private boolean isVisible = false;
    private WindowManager.LayoutParams windowLayoutParams;
    private int keyboardHeight = AndroidUtilities.dp(200);

    private ImageView centerImage;
    private String currentSticker = null;
    ImageCache mImageCache;

    /**
     * Builds the single viewer lazily, locking only while none exists; after destroy clears
     * Instance, the next call creates a fresh viewer that needs setParentActivity again.
     */
    public static StickerPreviewViewer getInstance() {
        StickerPreviewViewer localInstance = Instance;
        if (localInstance == null) {
            synchronized (StickerPreviewViewer.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new StickerPreviewViewer();
                }
            }
        }
        return localInstance;
    }


    /**
     * Cache sized for the 150 dp square previews, with a memory cache share of 0.12.
     */
    private StickerPreviewViewer() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(AndroidUtilities.dp(150), AndroidUtilities.dp(150));
        cacheParams.setMemCacheSizePercent(0.12f);

        mImageCache = ImageCache.getInstance(null, cacheParams);
    }



    /**
     * Views are built from the activity's context, so they are rebuilt only when a different
     * activity is passed; passing the same one keeps the existing window.
     */
    public void setParentActivity(Activity activity) {
        if (parentActivity == activity) {
            return;
        }
        parentActivity = activity;
        windowView = new FrameLayout(activity);
        windowView.setFocusable(true);
        windowView.setFocusableInTouchMode(true);

        containerView = new FrameLayout(activity);
        containerView.setFocusable(false);
        windowView.addView(containerView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        containerView.setLayoutParams(layoutParams);
        // Every touch is consumed; release, pointer release or cancel closes the preview, so it
        // stays up only while the finger is held down.
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    close();
                }
                return true;
            }
        });


        // Full-screen and translucent so the activity shows around the sticker; FLAG_NOT_FOCUSABLE
        // leaves key input with the activity window.
        windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.gravity = Gravity.TOP;
        windowLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        if (Build.VERSION.SDK_INT >= 21) {
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        centerImage = new ImageView(activity);
        centerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Starts at 150 by 150 dp centred; open resizes it for each sticker type.
        containerView.addView(centerImage, LayoutHelper.createFrame(150, 150, Gravity.CENTER));
    }

    public void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }

    /**
     * Returns without effect if no activity is set or the id is null; calling it while already
     * visible only swaps the image and keeps the same window.
     */
    public void open(String scr) {
        if (parentActivity == null || scr == null) {
            return;
        }

        String imgPath = FilesController.absolutePath + File.separator + scr;

        // Clears the previous sticker's image so an earlier Glide result does not show under the
        // new one.
        centerImage.setImageDrawable(null);
        BitmapDrawable bitmapDrawable = null;

        // For example "105" takes the animated branch, while "203" takes the PNG branch below.
        if (scr != null && scr.startsWith("1")) {
            centerImage.getLayoutParams().height = AndroidUtilities.dp(150);
            centerImage.getLayoutParams().width = AndroidUtilities.dp(150);

            if (mImageCache != null) {
                // The cache key is the absolutePath-based path, while the GIF is read from the
                // private files dir, so a second open of the same id reuses the drawable from the
                // first.
                bitmapDrawable = mImageCache.getBitmapFromMemCache(imgPath);
            }

            if (bitmapDrawable == null) {
                // Reads the "<id>.gif" copy that StickersQuery places in the app's private files.
                bitmapDrawable = new AnimatedFileDrawable(BlaBlaApplication.getInstance().getApplicationContext().getFileStreamPath(scr + ".gif"),false);
                mImageCache.addBitmapToCache(imgPath, bitmapDrawable);
            }

            // The GIF is set as the background, not the image source; setParentView ties its frame
            // redraws to this view.
            centerImage.setBackgroundDrawable(bitmapDrawable);
            ((AnimatedFileDrawable) bitmapDrawable).start();
            ((AnimatedFileDrawable) bitmapDrawable).setParentView(centerImage);
            centerImage.invalidate();
        }else {

            // Static stickers get a larger 250 dp box with a rounded background, and Glide fills
            // the image source from "<id>.png".
            centerImage.getLayoutParams().height = AndroidUtilities.dp(250);
            centerImage.getLayoutParams().width = AndroidUtilities.dp(250);
            centerImage.setBackgroundDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.rounded_background_direct_reply));
            RequestManager manager = Glide.with(parentActivity);
            FilesController.getInstance();
            manager.load(new File(FilesController.absolutePath + File.separator + scr + ".png")).into(centerImage);
        }

        // Only the first open while hidden adds the window; any leftover attachment is removed
        // first so addView is not called on a view that still has a parent.
        if (!isVisible) {
            AndroidUtilities.lockOrientation(parentActivity);

            try {
                if (windowView.getParent() != null) {
                    WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(windowView);
                }
            } catch (Exception e) {
                Log.exception(e);
            }
            WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(windowView, windowLayoutParams);
            isVisible = true;
        }
        currentSticker = scr;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * State is reset before removal, so isVisible reads false even if removing the view throws;
     * the animated background stays until the next open replaces it.
     */
    public void close() {
        if (parentActivity == null) {
            return;
        }
        currentSticker = null;
        isVisible = false;
        AndroidUtilities.unlockOrientation(parentActivity);
        // Posted to the UI thread because close can be reached from paths other than the touch
        // listener.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                centerImage.setImageBitmap(null);
            }
        });
        try {
            if (windowView.getParent() != null) {
                WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(windowView);
            }
        } catch (Exception e) {
            //don't prompt
            Log.exception(e);
        }
    }

    /**
     * Flags are reset even with no activity; removeViewImmediate detaches synchronously, and
     * clearing Instance makes getInstance build a new viewer.
     */
    public void destroy() {
        isVisible = false;
        currentSticker = null;
        if (parentActivity == null || windowView == null) {
            return;
        }
        try {
            if (windowView.getParent() != null) {
                WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
                wm.removeViewImmediate(windowView);
            }
            windowView = null;
        } catch (Exception e) {
            Log.exception(e);
        }
        Instance = null;
    }

    /**
     * Paints a white backdrop at alpha 180 across the container, reached through
     * FrameLayoutDrawer.onDraw via the singleton.
     */
    private void onDraw(Canvas canvas) {
        backgroundDrawable.setAlpha(180);
        backgroundDrawable.setBounds(0, 0, containerView.getWidth(), containerView.getHeight());
        backgroundDrawable.draw(canvas);
    }

    private class FrameLayoutDrawer extends FrameLayout {

        public FrameLayoutDrawer(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this turns drawing on so the backdrop is
            // painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            StickerPreviewViewer.getInstance().onDraw(canvas);
        }
    }
}
