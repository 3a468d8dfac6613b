/*
 * Stand-in for the obfuscated load failure (com.a.a.d.b.o) of the image loading library the app
 * was built with (see com.a.a.c_2), which no registry serves under these names.
 */
package com.a.a.d.b;

public class o extends Exception {

    public o(String message) {
        super(message);
    }
}
