/*
 * Stand-in for the obfuscated request listener (com.a.a.h.e) of the image loading library the app
 * was built with (see com.a.a.c_2), which no registry serves under these names. Called on the main
 * thread.
 */
package com.a.a.h;

import com.a.a.d.a_2;
import com.a.a.d.b.o;
import com.a.a.h.a.n;

public interface e<R> {
    /**
     * The load failed.
     */
    boolean a(o e, Object model, n<R> target, boolean isFirstResource);

    /**
     * The resource is ready; returning true means the listener has handled it and the view is left
     * alone.
     */
    boolean a(R resource, Object model, n<R> target, a_2 dataSource, boolean isFirstResource);
}
