/*
 * Stand-in for com.app.startup.AppInitializer (an in-house start-up library, not
 * androidx.startup), which no registry serves. Nothing in the app shows what it sets up, so the
 * stand-in only logs the call.
 */
package com.app.startup;

import android.content.Context;
import android.util.Log;

public class AppInitializer {

    public static void init(Context context) {
        Log.i("AppInitializer", "init: " + context.getPackageName());
    }
}
