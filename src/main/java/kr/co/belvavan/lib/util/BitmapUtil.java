package kr.co.belvavan.lib.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Scaling for the notification images, and a small cache of the last bitmaps shown per URL. */
public final class BitmapUtil {

    /**
     * Shared across the process. Holds 32 bitmaps, because LruCache counts entries unless sizeOf
     * is overridden.
     */
    static final LruCache<String, Bitmap> cache = new LruCache<>(32);

    /** Scales to the given width, keeping the aspect ratio. */
    public static Bitmap resize(Bitmap bitmap, int width) {
        // Null bitmaps and non-positive sizes are returned as they are.
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= 0) return bitmap;
        // E.g. 400x300 to width 200 gives 200x150. The max keeps a very wide bitmap from getting
        // height 0.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales to the given height, keeping the aspect ratio. */
    public static Bitmap resizeToHeight(Bitmap bitmap, int height) {
        if (bitmap == null || height <= 0 || bitmap.getHeight() <= 0) return bitmap;
        // E.g. 300x400 to height 200 gives 150x200. The max keeps a very tall bitmap from getting
        // width 0.
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales down to the given height when taller; a smaller bitmap is kept as it is. */
    public static Bitmap fitToHeight(int height, Bitmap bitmap) {
        // Never scales up.
        return bitmap != null && bitmap.getHeight() > height ? resizeToHeight(bitmap, height) : bitmap;
    }

    /** Keeps a bitmap under its URL and returns it; with no bitmap, the one kept before. */
    public static Bitmap cache(String url, Bitmap bitmap) {
        // Without a URL nothing is cached and the bitmap passes through.
        if (url == null) return bitmap;
        if (bitmap != null) {
            cache.put(url, bitmap);
            return bitmap;
        }
        // Null when nothing was kept under the URL or it was evicted.
        return cache.get(url);
    }
}
