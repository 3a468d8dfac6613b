/*
 * Drives screen mirroring against a local Receiver. Each test connects through AppRun, then starts
 * or answers a share through the mirroring panel's views, and consent() plays the system's capture
 * consent through ScreenPermissionActivity. The receiver records messages by group and id and
 * counts video units by type. So the tests check what reached it: share requests and their
 * authorizeMode, the window direction, SPS, PPS and IDR units, stops and full-screen messages.
 * Commands sent from the receiver, such as 6/101, 6/103, 6/105 and 1/106, drive the phone's
 * replies. assertIdle checks the panel is back in its not-sharing state, and tearDown disconnects
 * whatever a test left.
 */
package com.renvivex.swstclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvivex.easiair.protocol.connect.FullScreenMessage;
import com.renvivex.easiair.protocol.screen.ScreenShareRequest;
import com.renvivex.easiair.protocol.screen.ScreenShareWindowDirection;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.activity.ScreenPermissionActivity;
import com.renvivex.swstclient.connection.VideoClient;
import com.renvivex.swstclient.dialog.WaitingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Mirroring the phone screen from the menu's mirroring panel to the receiver (H.264 on the video
 * link of group 6), the receiver asking for the screen, its answers and its end of the link, and
 * taking the big screen ("grab").
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenMirrorTest {

    /**
     * H.264 NAL unit types counted in the stream: 7 is the sequence parameter set, 8 the picture
     * parameter set and 5 an IDR picture.
     */
    private static final int SPS = 7;
    private static final int PPS = 8;
    private static final int IDR = 5;

    private final Receiver receiver = new Receiver();
    /**
     * Set by each test; tearDown hands it to AppRun.disconnect.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(activity, receiver);
    }

    @Test
    public void startFromThePanelStreamsToTheReceiverAndStopEndsIt() {
        activity = AppRun.connect(receiver).get();
        startSharing();

        // A share the user started carries authorizeMode 0; the receiver-asked share in the next
        // test carries 1.
        assertEquals(0, (int) ReflectionHelpers.getField(receiver.received(6, 2).get(0), "authorizeMode"));
        ScreenShareWindowDirection direction =
                (ScreenShareWindowDirection) receiver.await(6, 4, 5000, AppRun::idle);
        assertNotNull(direction);
        assertEquals(1, (int) ReflectionHelpers.getField(direction, "orientation"));
        // At least one SPS, PPS and IDR each shows the stream can be decoded from its start, not
        // just that delta frames arrived.
        assertTrue(receiver.videoUnits(6, SPS) >= 1);
        assertTrue(receiver.videoUnits(6, PPS) >= 1);
        assertTrue(receiver.videoUnits(6, IDR) >= 1);
        AppRun.waitFor(() -> activity.getString(R.string.screen_shared).contentEquals(stateText()), 5000);
        // While sharing, the start control is hidden; assertIdle later expects it visible again.
        assertEquals(View.GONE, activity.findViewById(R.id.screen_projection_control_textView).getVisibility());

        click(R.id.screen_projection_cancel_button);
        // The stop (6/3) reaches the receiver and the video link closes.
        assertNotNull(receiver.await(6, 3, 5000, AppRun::idle));
        assertFalse(VideoClient.getInstance().isConnected());
        assertIdle();
        // Frames still on their way when the stop went out arrive first.
        AppRun.waitFor(() -> {
            int arrived = receiver.videoFrames(6);
            pause(300);
            return receiver.videoFrames(6) == arrived;
        }, 5000);
        // Once arrivals have settled, a further 500 ms with no new frame shows the encoder has
        // stopped.
        int frames = receiver.videoFrames(6);
        pause(500);
        assertEquals(frames, receiver.videoFrames(6));
    }

    @Test
    public void receiverAskingLeadsToConsentAndARefusedConsentAnswersNo() {
        activity = AppRun.connect(receiver).get();
        // The user's own start, refused: the receiver is told nothing.
        click(R.id.screen_projection_control_textView);
        // A refused consent for a share the user started sends nothing and leaves the panel idle.
        consent(Activity.RESULT_CANCELED, null);
        assertIdle();

        // When the receiver asks (6/101), a refused consent is answered with 6/1 and the panel
        // stays idle.
        receiver.command("6/101");
        consent(Activity.RESULT_CANCELED, null);
        assertNotNull(receiver.await(6, 1, 5000, AppRun::idle));
        assertIdle();

        // The second ask is granted: a share request with authorizeMode 1 follows and frames flow.
        receiver.command("6/101");
        consent(Activity.RESULT_OK, new Intent());
        ScreenShareRequest request = (ScreenShareRequest) receiver.await(6, 2, 5000, AppRun::idle);
        assertNotNull(request);
        assertEquals(1, (int) ReflectionHelpers.getField(request, "authorizeMode"));
        AppRun.waitFor(() -> receiver.videoFrames(6) > 5, 10000);
        // Exactly one 6/1 (from the refusal) and one 6/2 (this grant), so the refusal of the
        // user's own start sent neither.
        assertEquals(1, receiver.received(6, 1).size());
        assertEquals(1, receiver.received(6, 2).size());
    }

    @Test
    public void refusedAndFullAnswersAreShownAndNothingIsStreamed() {
        // The receiver approves each request (control mode 1), and refuses this one.
        receiver.setControlMode(1);
        receiver.setResult(6, 102, -102);
        activity = AppRun.connect(receiver).get();
        click(R.id.screen_projection_control_textView);
        consent(Activity.RESULT_OK, new Intent());
        // The refusal appears in a WaitingDialog whose text is master_request_refuse.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WaitingDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.master_request_refuse),
                ((TextView) refusal.findViewById(R.id.dialog_text)).getText().toString());
        refusal.findViewById(R.id.dialog_cancel).performClick();
        AppRun.idle();
        assertIdle();
        pause(500);
        // After the refusal is cancelled there is nothing to stop, so no 6/3 is sent.
        assertTrue(receiver.received(6, 3).isEmpty());

        // No room for another screen: the limit is shown and the request is withdrawn.
        receiver.setResult(6, 102, -101);
        click(R.id.screen_projection_control_textView);
        consent(Activity.RESULT_OK, new Intent());
        // With -101 the phone withdraws with a 6/3 and shows mirror_maxdevice filled with 4.
        assertNotNull(receiver.await(6, 3, 5000, AppRun::idle));
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        assertEquals(activity.getString(R.string.mirror_maxdevice, "4"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertIdle();
        // Neither attempt streamed a single frame.
        assertEquals(0, receiver.videoFrames(6));
    }

    @Test
    public void startAfterADeniedOneHandlesTheFullAnswerOnce() {
        // In control mode 0 a denied start (-102) shows nothing and keeps the mirror events.
        receiver.setResult(6, 102, -102);
        activity = AppRun.connect(receiver).get();
        click(R.id.screen_projection_control_textView);
        consent(Activity.RESULT_OK, new Intent());
        assertNotNull(receiver.await(6, 2, 5000, AppRun::idle));
        pause(500);

        receiver.setResult(6, 102, -101);
        click(R.id.screen_projection_control_textView);
        consent(Activity.RESULT_OK, new Intent());
        assertNotNull(receiver.await(6, 3, 5000, AppRun::idle));
        pause(500);
        // Exactly one 6/3: the mirror events kept from the denied start must not handle the -101
        // answer a second time.
        assertEquals(1, receiver.received(6, 3).size());
    }

    @Test
    public void receiverEndingTheLinkStopsSharingAndAFailureOffersARetry() {
        activity = AppRun.connect(receiver).get();
        startSharing();
        // After 6/103 with 2 from the receiver the phone shows race_screen and closes the video
        // link, and it sends no stop of its own.
        receiver.command("6/103 2");
        AlertDialog taken = awaitAlert(R.string.race_screen);
        AppRun.waitFor(() -> !VideoClient.getInstance().isConnected(), 5000);
        assertIdle();
        pause(500);
        assertTrue(receiver.received(6, 3).isEmpty());
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        startSharing();
        // With -1 the phone shows transmit_failed and does send a stop (6/3).
        receiver.command("6/103 -1");
        AlertDialog failed = awaitAlert(R.string.transmit_failed);
        assertNotNull(receiver.await(6, 3, 5000, AppRun::idle));
        assertIdle();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry button asks for consent again; a third 6/2 and new frames show the share
        // restarted.
        consent(Activity.RESULT_OK, new Intent());
        AppRun.waitFor(() -> receiver.received(6, 2).size() == 3, 5000);
        int frames = receiver.videoFrames(6);
        AppRun.waitFor(() -> receiver.videoFrames(6) > frames + 5, 10000);
    }

    @Test
    public void newWindowSizeFromTheReceiverRestartsTheStreamAtThatSizeAndBitrate() {
        activity = AppRun.connect(receiver).get();
        startSharing();
        int before = receiver.lastVideoFrameLength(6);
        int configs = receiver.videoUnits(6, SPS);

        // 6/105 with 1280 720 sets a new window size; a new SPS shows the encoder restarted.
        receiver.command("6/105 1280 720");
        AppRun.waitFor(() -> receiver.videoUnits(6, SPS) > configs, 5000);
        // Three bits per pixel: the bitrate, and so each picture, follows the size (less a third
        // if the phone lowered it for dropped frames meanwhile).
        int expected = (int) ((long) before * 1280 * 720 / (1920 * 1080));
        AppRun.waitFor(() -> receiver.lastVideoFrameLength(6) > expected * 3 / 5
                && receiver.lastVideoFrameLength(6) < expected * 5 / 4, 5000);
    }

    @Test
    public void streamCarriesOnAfterTheReceiverFellBehind() {
        activity = AppRun.connect(receiver).get();
        startSharing();
        // Long enough for the phone's socket buffers to fill and frames to wait in flight.
        receiver.holdVideo(6, true);
        pause(8000);
        receiver.holdVideo(6, false);
        pause(1000);
        int frames = receiver.videoFrames(6);
        // More than 15 new frames within 5 s shows the stream recovered instead of stalling.
        AppRun.waitFor(() -> receiver.videoFrames(6) > frames + 15, 5000);
    }

    @Test
    public void grabTakesTheBigScreenAfterConfirmingAndGivesItBack() {
        activity = AppRun.connect(receiver).get();
        startSharing();
        // 1/106 with 2 enables the full-screen button; 1/106 with 1 below disables it again.
        receiver.command("1/106 2");
        View grab = activity.findViewById(R.id.screen_projection_full_screen_button);
        AppRun.waitFor(grab::isEnabled, 5000);

        click(R.id.screen_projection_full_screen_button);
        AlertDialog confirm = awaitAlert(R.string.mirror_occupy_content);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends 1/5 with fullScreen true, after which the button's tag becomes 3.
        FullScreenMessage take = (FullScreenMessage) receiver.await(1, 5, 5000, AppRun::idle);
        assertNotNull(take);
        assertTrue(take.getFullScreen());
        AppRun.waitFor(() -> Integer.valueOf(3).equals(grab.getTag()), 5000);

        // A second press gives the screen back: a second 1/5 with fullScreen false, and the tag
        // returns to 2.
        click(R.id.screen_projection_full_screen_button);
        AppRun.waitFor(() -> receiver.received(1, 5).size() == 2, 5000);
        assertFalse(((FullScreenMessage) receiver.received(1, 5).get(1)).getFullScreen());
        assertEquals(2, grab.getTag());

        // With this phone the only window, there is nothing to take.
        receiver.command("1/106 1");
        AppRun.waitFor(() -> !grab.isEnabled(), 5000);
    }

    /** Starts sharing from the panel with the user's consent; frames reach the receiver. */
    private void startSharing() {
        // Counts are taken before the click so the waits are relative, which lets startSharing run
        // a second or third time in one test.
        int requests = receiver.received(6, 2).size();
        int frames = receiver.videoFrames(6);
        click(R.id.screen_projection_control_textView);
        consent(Activity.RESULT_OK, new Intent());
        AppRun.waitFor(() -> receiver.received(6, 2).size() > requests, 5000);
        AppRun.waitFor(() -> receiver.videoFrames(6) > frames + 5, 10000);
    }

    @Test
    public void theReceiverAskingAfterARotationWhileIdleGetsTheScreen() {
        activity = AppRun.connect(receiver).get();
        // Landscape qualifiers plus a configuration-changed broadcast make the phone see a
        // rotation while not sharing; a later 6/101 must still bring a share request.
        RuntimeEnvironment.setQualifiers("+land");
        activity.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        AppRun.idle();
        receiver.command("6/101");
        consent(Activity.RESULT_OK, new Intent());
        assertNotNull(receiver.await(6, 2, 5000, AppRun::idle));
    }

    private void click(int id) {
        // ClickThrottle lets one click through per 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        AppRun.idle();
    }

    /** Answers the consent request the app starts, as the system's dialog would. */
    private void consent(int resultCode, Intent data) {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda; getNextStartedActivity
        // removes each start it returns, so polling stops at the first one recorded.
        AppRun.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        assertEquals(ScreenPermissionActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<ScreenPermissionActivity> permission =
                Robolectric.buildActivity(ScreenPermissionActivity.class, next[0]).setup();
        Intent capture = shadowOf(permission.get()).getNextStartedActivityForResult().intent;
        // The same start is also on the list of plain starts.
        assertEquals(capture.getComponent(), shadowOf(permission.get()).getNextStartedActivity().getComponent());
        // The result is delivered to the recorded capture intent, and the activity must finish
        // after handling it, whatever the result code.
        shadowOf(permission.get()).receiveResult(capture, resultCode, data);
        assertTrue(permission.get().isFinishing());
        AppRun.idle();
    }

    private AlertDialog awaitAlert(int message) {
        String text = activity.getString(message);
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private CharSequence stateText() {
        return ((TextView) activity.findViewById(R.id.screen_projection_state_textView)).getText();
    }

    private void assertIdle() {
        // The not-sharing state: the screen_noshare text with the start control visible.
        assertEquals(activity.getString(R.string.screen_noshare), stateText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_projection_control_textView).getVisibility());
    }

    /** Waits in real time while the phone's main looper runs. */
    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The wait's limit is the pause plus one second, so the pause never times out; it measures
        // wall-clock time, unlike the looper's fake time.
        AppRun.waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
    }
}
