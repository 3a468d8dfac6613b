/*
 * Tests the grab button on the camera screen, opened from the menu and started with a tap on its
 * control. Commands from the Receiver stub (1/106, 1/105) change whether the button is enabled and
 * which icon it shows. The button's own 1/5 FullScreenMessage requests are read back from the
 * stub. icon tells the grab state from the cancel state by the resource id the drawable was loaded
 * from.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.renvivex.easiair.protocol.connect.FullScreenMessage;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.ConnectSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Grab": the full-screen button of a sharing screen (here the camera's) asks for the whole big screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenGrabActivityTest {

    /**
     * A fresh stub for every test.
     */
    private final Receiver receiver = new Receiver();
    /**
     * Set only once the test has connected.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
        // The full-screen flag (1/105) is kept in a static for the whole JVM.
        ConnectSettings.debugLog = false;
    }

    private CameraActivity openCamera() {
        AppRun.openMenuEntry(main, CameraActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        // windowFocusChanged(true) gives the screen window focus, as a window on the device would
        // have.
        return Robolectric.buildActivity(CameraActivity.class, next).setup().windowFocusChanged(true).get();
    }

    private static int icon(ImageButton button) {
        // getCreatedFromResId returns the drawable resource the image was loaded from, so states
        // compare by resource id.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void grabAsksFirstSendsFullScreenAndTheReceiversStateComesBack() {
        main = AppRun.connect(receiver).get();
        CameraActivity camera = openCamera();
        // Tapping the camera control starts sharing; the stub then receives 7/2.
        camera.findViewById(R.id.camera_control_imageView).performClick();
        assertNotNull(receiver.await(7, 2, 5000, AppRun::idle));
        ImageButton grab = (ImageButton) camera.findViewById(R.id.grab_screen_button);
        // The button appears only while sharing.
        AppRun.waitFor(() -> grab.getVisibility() == View.VISIBLE, 5000);
        // Alone on the big screen there is nothing to grab.
        assertFalse(grab.isEnabled());

        // After the 1/106 command with value 2, the button becomes usable.
        receiver.command("1/106 2");
        AppRun.waitFor(grab::isEnabled, 5000);
        grab.performClick();
        // The grab asks for confirmation before anything is sent.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.mirror_occupy_content), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FullScreenMessage request = (FullScreenMessage) receiver.await(1, 5, 5000, AppRun::idle);
        assertNotNull(request);
        assertTrue(request.getFullScreen());
        // The icon turns to cancel as soon as the request goes out, without waiting for the
        // receiver.
        assertEquals(R.drawable.ic_cancel_grab_screen, icon(grab));

        // The receiver ends the full screen: the button offers the grab again.
        receiver.command("1/105 false");
        AppRun.waitFor(() -> icon(grab) == R.drawable.ic_grab_screen, 5000);
        assertTrue(grab.isEnabled());

        // The receiver shows this phone full screen (1/105 true): a tap gives it back at once.
        receiver.command("1/105 true");
        AppRun.waitFor(() -> icon(grab) == R.drawable.ic_cancel_grab_screen, 5000);
        // Drops the earlier 1/5 so that await returns the release, not the grab.
        receiver.clear();
        grab.performClick();
        FullScreenMessage release = (FullScreenMessage) receiver.await(1, 5, 5000, AppRun::idle);
        assertNotNull(release);
        assertFalse(release.getFullScreen());
        // The release sets the icon back to grab at once.
        assertEquals(R.drawable.ic_grab_screen, icon(grab));
    }
}
