/*
 * Lazily builds one process-wide Volley RequestQueue and an ImageLoader over it, with a memory
 * cache of recent bitmaps. The request senders add to getRequestQueue(), and load() passes image
 * requests to the loader, which serves cache hits without the network.
 */
package kr.co.belvavan.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The library's one Volley queue, with an image loader over it that keeps recent images in
 * memory. Calls come on the main thread and so do the answers.
 */
public final class ImageDownloader {

    static ImageDownloader instance;

    final RequestQueue requestQueue;
    final ImageLoader imageLoader;

    ImageDownloader(Context context) {
        // The application context keeps the long-lived queue from holding an Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default size counts entries, so 20 bitmaps are kept whatever their size.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized keeps two first calls from building two queues. Later calls ignore their
     * context.
     */
    public static synchronized ImageDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownloader(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader.ImageContainer load(String url, ImageLoader.ImageListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return imageLoader.get(url, listener, maxWidth, maxHeight, scaleType);
    }
}
