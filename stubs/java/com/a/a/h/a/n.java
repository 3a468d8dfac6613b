/*
 * Stand-in for the obfuscated load target (com.a.a.h.a.n) of the image loading library the app
 * was built with (see com.a.a.c_2), which no registry serves under these names. The app only
 * passes it along.
 */
package com.a.a.h.a;

public interface n<R> {
}
