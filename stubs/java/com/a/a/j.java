/*
 * Stand-in for the obfuscated request builder of the image loading library the app was built
 * with (see c_2), which no registry serves under these names. Only the called members: the model
 * (a file path), the listener, the options, and the target view.
 */
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.a.a.d.a_2;
import com.a.a.d.b.o;
import com.a.a.h.a.n;
import com.a.a.h.e;
import com.a.a.h.f;

public class j<T> {

    private final c_2 loader;
    private final boolean asBitmap;
    private String path;
    private e<T> listener;
    private f options = new f();

    j(c_2 loader, boolean asBitmap) {
        this.loader = loader;
        this.asBitmap = asBitmap;
    }

    public j<T> a(String path) {
        this.path = path;
        return this;
    }

    public j<T> a(e<T> listener) {
        this.listener = listener;
        return this;
    }

    public j<T> a(f options) {
        this.options = options;
        return this;
    }

    /**
     * Starts the load into view (on the main thread). The view shows the placeholder until the
     * image is decoded; a later load or clear of the same view cancels this one.
     */
    public n<T> a(final ImageView view) {
        final n<T> target = new ImageViewTarget<>(view);
        final Object request = new Object();
        loader.pending.put(view, request);
        if (options.placeholder != 0) {
            view.setImageResource(options.placeholder);
        } else {
            view.setImageDrawable(null);
        }
        DisplayMetrics metrics = loader.appContext.getResources().getDisplayMetrics();
        final int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        final int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        final String key = path + "@" + width + "x" + height;
        Bitmap cached = options.skipMemoryCache ? null : loader.memoryCache.get(key);
        if (cached != null) {
            deliver(view, target, cached, a_2.e);
            return target;
        }
        loader.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = path != null ? c_2.decode(path, width, height) : null;
                loader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loader.pending.get(view) != request) {
                            return;
                        }
                        loader.pending.remove(view);
                        if (bitmap == null) {
                            if (listener != null) {
                                listener.a(new o("cannot decode " + path), path, target, true);
                            }
                            return;
                        }
                        if (!options.skipMemoryCache) {
                            loader.memoryCache.put(key, bitmap);
                        }
                        deliver(view, target, bitmap, a_2.a);
                    }
                });
            }
        });
        return target;
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageView view, n<T> target, Bitmap bitmap, a_2 source) {
        T resource = (T) (asBitmap ? bitmap : new BitmapDrawable(loader.appContext.getResources(), bitmap));
        // A listener returning true has handled the resource itself.
        if (listener == null || !listener.a(resource, path, target, source, true)) {
            if (asBitmap) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageDrawable((BitmapDrawable) resource);
            }
        }
    }

    private static final class ImageViewTarget<T> implements n<T> {
        private final ImageView view;

        ImageViewTarget(ImageView view) {
            this.view = view;
        }
    }
}
