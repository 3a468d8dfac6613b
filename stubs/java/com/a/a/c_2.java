/*
 * Stand-in for com.a.a.c_2, the obfuscated entry class of the image loading library the app was
 * built with (a decompiler's name for it), which no registry serves under these names. A small
 * loader with only the called chain: c_2.a(activity) / c_2.c(context) give a request manager (k),
 * whose builder (j) decodes the file for real with BitmapFactory (a video file gives its first
 * frame) on a background thread, downsampled to the view's size, and puts it into the ImageView on
 * the main thread; c_2.b(context).g() clears the memory cache.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class c_2 {

    private static c_2 instance;

    final Context appContext;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Decoded bitmaps by model and size, up to an eighth of the heap. */
    final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The request each view is waiting for (main thread only). */
    final Map<View, Object> pending = new WeakHashMap<>();

    private c_2(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized c_2 b(Context context) {
        if (instance == null) {
            instance = new c_2(context);
        }
        return instance;
    }

    public static k a(Activity activity) {
        return new k(b(activity));
    }

    public static k c(Context context) {
        return new k(b(context));
    }

    /**
     * Clears the memory cache.
     */
    public void g() {
        memoryCache.evictAll();
    }

    /**
     * Decodes the file at path, downsampled by a power of two while it stays at least
     * targetWidth x targetHeight; null when it is neither an image nor a video with a frame.
     */
    static Bitmap decode(String path, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            int sample = 1;
            while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
