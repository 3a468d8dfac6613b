/*
 * Stand-in for the obfuscated request manager of the image loading library the app was built
 * with (see c_2), which no registry serves under these names. Only the called members.
 */
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class k {

    private final c_2 loader;

    k(c_2 loader) {
        this.loader = loader;
    }

    /**
     * Loads the file at path as a Drawable.
     */
    public j<Drawable> a(String path) {
        return new j<Drawable>(loader, false).a(path);
    }

    /**
     * Loads the file behind a file Uri as a Drawable.
     */
    public j<Drawable> a(Uri uri) {
        return new j<Drawable>(loader, false).a(uri.getPath());
    }

    /**
     * Loads as a Bitmap.
     */
    public j<Bitmap> j() {
        return new j<>(loader, true);
    }

    /**
     * Cancels the view's pending load and empties it.
     */
    public void a(View view) {
        loader.pending.remove(view);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
