/*
 * Stand-in for the obfuscated disk cache strategy (com.a.a.d.b.h) of the image loading library the
 * app was built with (see com.a.a.c_2), which no registry serves under these names. Only the value
 * the app uses.
 */
package com.a.a.d.b;

public class h {
    /** No disk cache. */
    public static final h b = new h();

    private h() {
    }
}
