package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Camera live view on the receiver: the menu's camera entry opens CameraActivity; record asks the
 * receiver (7/2) and streams to the video port it answers; the receiver's refusal and close
 * answers show their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private final Receiver receiver = new Receiver();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
    }

    /** Opens the camera entry of the menu, as a user would, and builds the screen it starts. */
    private CameraActivity openCamera() {
        AppRun.openMenuEntry(main, CameraActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        // The preview (and its encoder) is built on the first window focus.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, next).setup()
                .windowFocusChanged(true).get();
        AppRun.idle();
        return activity;
    }

    private void waitForFrames(int more) {
        int frames = receiver.videoFrames(7);
        AppRun.waitFor(() -> receiver.videoFrames(7) >= frames + more, 10000);
    }

    @Test
    public void recordStreamsTheCameraAndQualityPauseAndCancelControlIt() {
        main = AppRun.connect(receiver).get();
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.camera_control_imageView).performClick();

        assertNotNull(receiver.await(7, 2, 5000, AppRun::idle));
        waitForFrames(5);
        assertEquals(1, receiver.received(7, 4).size());
        int hd = receiver.lastVideoFrameLength(7);

        // The flashlight leaves the stream running.
        camera.findViewById(R.id.camera_flashlight_imageView).performClick();
        assertEquals(274, camera.findViewById(R.id.camera_flashlight_imageView).getTag());
        waitForFrames(3);

        // Smooth halves the bitrate: the encoder restarts and the pictures shrink.
        TextView clarity = (TextView) camera.findViewById(R.id.camera_clarity_textView);
        assertEquals(camera.getString(R.string.camera_smooth), clarity.getText().toString());
        clarity.performClick();
        assertEquals(camera.getString(R.string.camera_hd), clarity.getText().toString());
        AppRun.waitFor(() -> receiver.lastVideoFrameLength(7) > hd / 4
                && receiver.lastVideoFrameLength(7) < hd * 3 / 4, 5000);

        // Record again pauses the stream; HD chosen meanwhile is held (no restart, no frames)
        // until a third press resumes it, which sends the orientation again.
        camera.findViewById(R.id.camera_control_imageView).performClick();
        AppRun.waitFor(() -> {
            int frames = receiver.videoFrames(7);
            AppRun.idle();
            sleep(300);
            return receiver.videoFrames(7) == frames;
        }, 5000);
        int paused = receiver.videoFrames(7);
        clarity.performClick();
        // past the 300 ms the clarity tap waits before it reaches the encoder
        shadowOf(camera.getMainLooper()).idleFor(Duration.ofMillis(400));
        sleep(500);
        assertEquals(paused, receiver.videoFrames(7));
        camera.findViewById(R.id.camera_control_imageView).performClick();
        AppRun.waitFor(() -> receiver.lastVideoFrameLength(7) > hd * 3 / 5
                && receiver.lastVideoFrameLength(7) <= hd, 5000);
        assertEquals(2, receiver.received(7, 4).size());

        // Cancel ends the stream: 7/3, the screen closes and no more frames arrive.
        camera.findViewById(R.id.camera_cancel_textView).performClick();
        assertNotNull(receiver.await(7, 3, 5000, AppRun::idle));
        assertTrue(camera.isFinishing());
        AppRun.waitFor(() -> {
            int arrived = receiver.videoFrames(7);
            AppRun.idle();
            sleep(300);
            return receiver.videoFrames(7) == arrived;
        }, 5000);
        int frames = receiver.videoFrames(7);
        sleep(500);
        AppRun.idle();
        assertEquals(frames, receiver.videoFrames(7));
    }

    @Test
    public void maxDevicesAnswerAndReceiverCloseShowTheirDialogs() {
        main = AppRun.connect(receiver).get();

        // -101: the receiver shows its maximum already; the "max devices" dialog, and OK closes.
        receiver.setResult(7, 102, -101);
        CameraActivity camera = openCamera();
        int shown = ShadowDialog.getShownDialogs().size();
        camera.findViewById(R.id.camera_control_imageView).performClick();
        assertNotNull(receiver.await(7, 2, 5000, AppRun::idle));
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 5000);
        AlertDialog maxDevices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(maxDevices.isShowing());
        assertEquals(camera.getString(R.string.mirror_maxdevice, "4"),
                shadowOf(maxDevices).getMessage().toString());
        maxDevices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(camera.isFinishing());
        assertNotNull(receiver.await(7, 3, 5000, AppRun::idle));
        assertEquals(0, receiver.videoFrames(7));

        // Close type 2 while streaming: another device took the screen; one dialog, and its
        // button closes the screen without a stop request.
        receiver.setResult(7, 102, 1);
        receiver.clear();
        camera = openCamera();
        camera.findViewById(R.id.camera_control_imageView).performClick();
        waitForFrames(3);
        int before = ShadowDialog.getShownDialogs().size();
        receiver.command("7/103 2");
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().size() > before, 5000);
        sleep(200);
        AppRun.idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(before + 1, dialogs.size());
        AlertDialog race = (AlertDialog) dialogs.get(dialogs.size() - 1);
        assertEquals(camera.getString(R.string.race_screen), shadowOf(race).getMessage().toString());
        race.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(camera.isFinishing());
        sleep(300);
        assertTrue(receiver.received(7, 3).isEmpty());
    }

    @Test
    public void cancelBeforeTheFirstWindowFocusClosesTheScreen() {
        main = AppRun.connect(receiver).get();
        AppRun.openMenuEntry(main, CameraActivity.class);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(
                CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CameraActivity camera = controller.get();

        camera.findViewById(R.id.camera_cancel_textView).performClick();
        assertTrue(camera.isFinishing());
        controller.pause().stop().destroy();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
