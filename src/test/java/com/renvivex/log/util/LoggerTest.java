/*
 * Checks end to end that a debug line logged through Logger is written to a file by its disk
 * logger, together with its level, tag, message and caller location. LogUtil is released before
 * and after the test so logger state does not carry over between tests.
 */
package com.renvivex.log.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.synevel.logging.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @Before
    public void setUp() {
        LogUtil.release();
    }

    @After
    public void tearDown() {
        LogUtil.release();
    }

    @Test
    public void lineLoggedThroughLoggerLandsInDiskLoggerFileWithItsCaller() throws Exception {
        // As MyApplication.initLogger.
        Context context = RuntimeEnvironment.getApplication();
        Logger.init(context, false, true, 7);
        Logger.d("LoggerTest", "hello disk");

        // DiskLogger writes <storage>/Logs/<name>/<yyyy-MM-dd> on its own thread.
        File dir = new File(Environment.getExternalStorageDirectory(), "Logs/" + context.getPackageName());
        String text = "";
        // Writing happens off this thread, so the directory is polled up to 100 times at 50 ms
        // each, about five seconds, rereading every file until the message appears.
        for (int i = 0; i < 100 && !text.contains("hello disk"); i++) {
            Thread.sleep(50);
            File[] files = dir.listFiles();
            text = "";
            for (int j = 0; files != null && j < files.length; j++) {
                text += new String(Files.readAllBytes(files[j].toPath()), StandardCharsets.UTF_8);
            }
        }
        String line = "";
        // The last line containing the message is kept; the asserts print the whole text if they
        // fail.
        for (String each : text.split("\n")) {
            if (each.contains("hello disk")) {
                line = each;
            }
        }
        assertTrue(text, line.startsWith("DEBUG  "));
        assertTrue(text, line.contains(" LoggerTest hello disk (LoggerTest.java:"));
    }
}
