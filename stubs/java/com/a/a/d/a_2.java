/*
 * Stand-in for the obfuscated data source enum (com.a.a.d.a_2, a decompiler's name) of the image
 * loading library the app was built with (see com.a.a.c_2), which no registry serves under these
 * names.
 */
package com.a.a.d;

public enum a_2 {
    /** decoded from the local file */
    a,
    /** taken from the memory cache */
    e
}
