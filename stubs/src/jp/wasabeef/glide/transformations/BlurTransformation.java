// Stand-in for glide-transformations' BlurTransformation for Glide 3 (jp.wasabeef), which no
// registry here serves: blurs the bitmap with three box-blur passes of the given radius (close to
// a Gaussian blur), in plain Java.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Each of the three passes averages every pixel's ARGB channels over a sliding window along its
 * row into a scratch array, then down its column back into the pixel array, clamping at the edges;
 * the result goes into a pooled or new ARGB_8888 bitmap, and a radius below 1 or an empty bitmap
 * returns the source unchanged.
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (radius < 1 || w == 0 || h == 0) return source;
        int[] pixels = new int[w * h];
        int[] scratch = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) boxBlur(pixels, scratch, y * w, 1, w);
            for (int x = 0; x < w; x++) boxBlur(scratch, pixels, x, w, h);
        }
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each of the len pixels at start, start+step, ... over radius pixels each side. */
    private void boxBlur(int[] in, int[] out, int start, int step, int len) {
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + clamp(i, len) * step];
            a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
        }
        int n = 2 * radius + 1;
        for (int i = 0; i < len; i++) {
            out[start + i * step] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            int leaving = in[start + clamp(i - radius, len) * step];
            int entering = in[start + clamp(i + radius + 1, len) * step];
            a += (entering >>> 24) - (leaving >>> 24);
            r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            b += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
