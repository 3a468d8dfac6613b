/*
 * Checks that the receiver's lock-mode command stops the menu from opening the photo list until
 * the receiver lifts it. A "1/118 true" command turns PromptManager active, after which the photo
 * entry starts no activity and shows the locked-hint toast; "1/118 false" clears it, and the same
 * entry then starts PhotoListActivity. setUp starts the receiver before each test, and tearDown
 * disconnects it and resets the lock flag.
 */
package com.renvivex.swstclient.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.activity.PhotoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The receiver's classroom policies on a student phone: lock mode (approval: ControllerActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ClassroomPolicyTest {

    private final Receiver receiver = new Receiver();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
        // Clears the flag that 1/118 true set, in case the test failed before its 1/118 false
        // arrived.
        PromptManager.getInstance().setActive(false);
    }

    /**
     * The toast carries its own layout, so its text is read from that layout's R.id.message view.
     */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void lockModeFromTheReceiverBlocksOpeningThePhotoEntryUntilItEnds() {
        main = AppRun.connect(receiver).get();
        receiver.command("1/118 true");
        // The command arrives on the link in the background; waiting for isActive keeps the menu
        // tap from running before lock mode is on.
        AppRun.waitFor(() -> PromptManager.getInstance().isActive(), 5000);

        AppRun.openMenuEntry(main, PhotoListActivity.class);
        AppRun.idle();
        // A null next intent means the refused tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.lock_mode_locked_hint), latestToast());

        receiver.command("1/118 false");
        AppRun.waitFor(() -> !PromptManager.getInstance().isActive(), 5000);
        // openMenuEntry idles a second before tapping, which keeps this second tap clear of the
        // menu's 500 ms throttle.
        AppRun.openMenuEntry(main, PhotoListActivity.class);
        AppRun.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PhotoListActivity.class.getName(), next.getComponent().getClassName());
    }
}
