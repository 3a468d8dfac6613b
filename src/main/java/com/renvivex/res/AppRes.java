/*
 * Holds a fixed resource id number for the app name string.
 */
package com.renvivex.res;

public final class AppRes {
    public static final class StringRes {
        public static final int app_name = 2131624083;
    }
}
