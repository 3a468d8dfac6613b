/*
 * Launches the app through AppRun and checks two start-up outcomes under Robolectric. First,
 * MainActivity stays open and its digit keypad is visible. Second, calling the default
 * uncaught-exception handler writes the exception text into a single file in the crash folder. The
 * crash check relies on the application's onCreate having run before the test body, so the handler
 * it calls is the app's own.
 */
package com.renvivex.swstclient.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The program's start: launcher, then MainActivity with the connect keypad. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainActivityWithTheKeypad() {
        ActivityController<MainActivity> main = AppRun.launch();
        MainActivity activity = main.get();
        // It finishes itself when it is not the task root or the splash screen set no device info.
        assertFalse(activity.isFinishing());
        // digit4 stands for the whole keypad: isShown also checks every ancestor's visibility, so
        // passing means the keypad is laid out and visible, not just inflated.
        View key = activity.findViewById(R.id.digit4);
        assertNotNull(key);
        assertTrue(key.isShown());
    }

    @Test
    public void uncaughtExceptionLeavesACrashFile() throws Exception {
        // MyApplication.onCreate has installed its crash handler before the test runs.
        Application app = RuntimeEnvironment.getApplication();
        // Calling the handler directly, instead of throwing on a thread, keeps the test process
        // alive while still running the app's crash path with a known message.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                Thread.currentThread(), new IllegalStateException("crash for the test"));

        // The folder follows the storage state: a .crash folder in the external files dir when
        // media is mounted, otherwise a path made by appending .crash straight onto the cache
        // dir's path string, with no separator.
        File folder = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? app.getExternalFilesDir(".crash") : new File(app.getCacheDir() + ".crash");
        File[] files = folder.listFiles();
        // Exactly one file is expected, so any crash file written earlier into the same storage
        // would make this fail.
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("crash for the test"));
    }
}
