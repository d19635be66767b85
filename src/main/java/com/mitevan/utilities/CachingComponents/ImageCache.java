package com.mitevan.utilities.CachingComponents;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import androidx.fragment.app.FragmentManager;

/**
 * A memory cache of decoded images (stickers) by key, holding up to the bytes its parameters give;
 * the least recently used go first.
 */
public class ImageCache {

    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
            }
        };
    }

    /** The one cache of the process, made with the first caller's parameters. */
    public static synchronized ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        if (instance == null) {
            instance = new ImageCache(params);
        }
        return instance;
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            memoryCache.put(key, drawable);
        }
    }

    /** Room for this many images of the given size (32-bit pixels), ten at least. */
    public static class ImageCacheParams {
        int memCacheSize;

        public ImageCacheParams(int width, int height) {
            memCacheSize = 10 * Math.max(1, width) * Math.max(1, height) * 4;
        }

        /** Lets the cache take up to this share (0.01 to 0.8) of the memory the app may use. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(Math.min(0.8f, Math.max(0.01f, percent)) * Runtime.getRuntime().maxMemory());
        }
    }
}
