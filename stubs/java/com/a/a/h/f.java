/*
 * Stand-in for the obfuscated request options (com.a.a.h.f) of the image loading library the app
 * was built with (see com.a.a.c_2), which no registry serves under these names. Only the called
 * members.
 */
package com.a.a.h;

import com.a.a.d.b.h;

public class f {

    public boolean skipMemoryCache;
    public int placeholder;
    public h diskCacheStrategy;

    /**
     * Skip (true) the memory cache.
     */
    public f d(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /**
     * The disk cache strategy; this loader keeps no disk cache.
     */
    public f b(h strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    /**
     * The placeholder shown while loading (a drawable or color resource).
     */
    public f e(int resId) {
        placeholder = resId;
        return this;
    }
}
