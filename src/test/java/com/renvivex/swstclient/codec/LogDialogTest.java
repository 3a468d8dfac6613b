/*
 * Exercises the log viewer that MainActivity opens from its top-bar title. Logger writes a marked
 * line into the per-package Logs folder on external storage, and taps on the title are paced with
 * Robolectric's main-looper clock. The test then checks the AlertDialog's list, what an item click
 * opens and what the negative button deletes. setUp plants the file logger against this test's
 * storage and tearDown releases it, so no logger is left bound to another test's files. The tap
 * counter resets after a pause of more than a second, so the test proves both the reset and the
 * five-tap opening.
 */
package com.renvivex.swstclient.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvivex.log.util.Logger;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.activity.MainActivity;
import com.synevel.logging.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The hidden log viewer: five quick taps on MainActivity's title list the files Logger wrote. */
@RunWith(RobolectricTestRunner.class)
public class LogDialogTest {

    /**
     * Unique text searched for inside log files; matching on it rather than on file names ties the
     * file found to this test's own line.
     */
    private static final String MARKER = "line for the log viewer";

    @Before
    public void setUp() {
        // The file logger is planted once per JVM; plant it again, as MyApplication.initLogger does,
        // so that it writes into this test's storage.
        LogUtil.release();
        Logger.init(RuntimeEnvironment.getApplication(), false, true, 7);
    }

    @After
    public void tearDown() {
        // Releasing here keeps a logger bound to this test's storage from being used by the next
        // test.
        LogUtil.release();
    }

    /** The view with android:onClick="loggerClick": the title in the top bar. */
    private static View title(MainActivity main) {
        // Returns the first TextView that is a direct child of top_bar; a bar with no such child
        // fails the test.
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.top_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no title");
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
            // Each tap is followed by 200 ms of main-looper time, so posted click work runs before
            // the next tap, and five taps fall within about one second of fake clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static String read(File file) throws Exception {
        // A missing file reads as empty text, so a file deleted by the dialog counts as not
        // holding the marker instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void fiveQuickTapsListTheLogFilesOneOpensAndClearAllDeletesThem() throws Exception {
        MainActivity main = AppRun.launch().get();
        Logger.info("LogDialogTest", MARKER);
        // The folder is external storage's Logs/<package name>; the line may reach disk after info
        // returns, hence the poll of up to 5 s for exactly one file holding the marker.
        File dir = new File(Environment.getExternalStorageDirectory(), "Logs/" + main.getPackageName());
        AppRun.waitFor(() -> {
            File[] files = dir.listFiles();
            try {
                return files != null && files.length == 1 && read(files[0]).contains(MARKER);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a read failure is wrapped to fail
                // the wait with its cause.
                throw new AssertionError(e);
            }
        }, 5000);
        File log = dir.listFiles()[0];

        // Four taps, then a pause of more than a second: the count starts again.
        View title = title(main);
        tap(title, 4);
        // 1100 ms of idle clock exceeds the one-second window, so the next single tap starts a new
        // count; four taps plus one therefore open no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(title, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The earlier single tap plus these four make five within the window, which opens the
        // dialog.
        tap(title, 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ListAdapter items = dialog.getListView().getAdapter();
        // One entry, named like the log file: the list shows the file names from the Logs folder.
        assertEquals(1, items.getCount());
        assertEquals(log.getName(), items.getItem(0).toString());

        // Clicking the entry starts a text/plain ACTION_VIEW on a file URI of that log; the shadow
        // only records the intent and resolves nothing.
        shadowOf(dialog).clickOnItem(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(log), open.getData());
        assertEquals("text/plain", open.getType());

        // Five fresh taps reopen the dialog; its negative button is the clear-all action checked
        // below.
        tap(title, 5);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the deletion and the dismissal, queued as main-thread work, run before the checks.
        AppRun.idle();
        assertFalse(dialog.isShowing());
        // Lines logged since may start the day's file again, but the old one is gone.
        assertFalse(read(log).contains(MARKER));
        // No remaining file may contain the marker, so a file started again for the day passes
        // only if it holds later lines.
        assertArrayEquals(new String[0], Arrays.stream(dir.listFiles())
                .filter(f -> {
                    try {
                        return read(f).contains(MARKER);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }).toArray());
    }
}
