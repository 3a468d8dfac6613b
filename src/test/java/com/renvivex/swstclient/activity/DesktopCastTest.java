/*
 * Drives the desktop-cast screen end to end against an in-process receiver: a receiver command
 * makes MainActivity start DesktopCastActivity, which the tests build from that queued intent.
 * They then check the conference the engine joined, the casting answers sent back, and when the
 * screen is or is not started again. Each test starts already connected from setUp. tearDown
 * destroys any cast screen still alive before disconnecting, so the receiver and main activity are
 * shared for the whole of one test.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.desktopcast.DesktopCastMessage;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.view.FrameAnimationView;
import com.synevel.maxme.jnisdk.MediaEngineJNI;
import com.synevel.maxme.shadow.ShadowConferenceManagerJNI;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Desktop cast: the receiver's 12/101 opens DesktopCastActivity, which joins the room through the
 * MaxMe engine stand-in, answers 12/1 casting, hides the loader on the first frame, and closes on
 * 12/101 off; closed by anything else, MainActivity opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopCastTest {

    /**
     * JUnit makes a new instance for each test, so messages the receiver recorded never carry over
     * from one test to the next.
     */
    private final Receiver receiver = new Receiver();
    private ActivityController<MainActivity> main;
    /**
     * Null until a test opens the screen; tearDown destroys it only if it was opened and has not
     * already been destroyed, since both tests destroy a screen themselves.
     */
    private ActivityController<DesktopCastActivity> cast;

    @Before
    public void setUp() throws Exception {
        // SpeakerController checks these; Robolectric does not grant the manifest's permissions.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        // The receiver must be listening before AppRun.connect is handed it.
        receiver.start();
        main = AppRun.connect(receiver);
    }

    @After
    public void tearDown() {
        if (cast != null && !cast.get().isDestroyed()) {
            cast.pause().stop().destroy();
        }
        AppRun.disconnect(main.get(), receiver);
    }

    @Test
    public void castJoinsTheRoomShowsTheFirstFrameAndStopsOnRequest() {
        receiver.command("12/101 true 2046 8020");
        cast = openCast();

        // Joined on the handler thread, then answered 12/1 casting.
        assertTrue(receiver.waitFor(() -> receiver.received(12, 1).size() == 1, 5000, AppRun::idle));
        assertTrue(((DesktopCastMessage) receiver.received(12, 1).get(0)).getIsCasting());
        // The conference manager is a Robolectric shadow, so the test can read back the server
        // config and conference id the activity passed to it.
        ShadowConferenceManagerJNI engine = Shadow.extract(MediaEngineJNI.JNI_ENGINE.conferenceManager());
        assertEquals("127.0.0.1:8020", engine.getServerConfig().get("url"));
        assertEquals("2046", engine.getConferenceId());
        // The first frame hides the loader.
        FrameAnimationView loader = loader(cast.get());
        // Polls for up to 5000 ms because the first frame arrives some time after the join.
        AppRun.waitFor(() -> loader.getVisibility() == View.GONE, 5000);
        // Another start while it is open opens no second one (checked below, after the stop).
        receiver.command("12/101 true 2046 8020");

        receiver.command("12/101 false");
        // The stop only makes the activity finish; the controller's lifecycle is then driven by
        // hand, since Robolectric does not tear down a finishing activity on its own.
        AppRun.waitFor(() -> cast.get().isFinishing(), 5000);
        cast.pause().stop().destroy();
        // The count reaching 2 and not 3 also shows the repeated start produced no extra casting
        // answer.
        assertTrue(receiver.waitFor(() -> receiver.received(12, 1).size() == 2, 5000, AppRun::idle));
        assertFalse(((DesktopCastMessage) receiver.received(12, 1).get(1)).getIsCasting());
        // The conference id goes back to null once the engine has left the room.
        AppRun.waitFor(() -> engine.getConferenceId() == null, 5000);
        // Neither the second start nor the stop opened it again.
        AppRun.idle();
        // getNextStartedActivity pops the queue, so null means nothing was started after the
        // intent openCast already took.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void castClosedBeforeTheStopIsOpenedAgain() {
        receiver.command("12/101 true 2046 8020");
        cast = openCast();
        // Waits for the first answer so the screen has joined before it is closed.
        assertTrue(receiver.waitFor(() -> receiver.received(12, 1).size() == 1, 5000, AppRun::idle));

        // Closed from the app side instead of by a 12/101 off command, which MainActivity answers
        // by starting the screen again.
        cast.get().finish();
        cast.pause().stop().destroy();
        AppRun.idle();
        // openCast fails unless MainActivity queued a fresh DesktopCastActivity intent.
        cast = openCast();
        assertTrue(receiver.waitFor(() -> receiver.received(12, 1).size() == 2, 5000, AppRun::idle));
        List<Message> answers = receiver.received(12, 1);
        // The second answer reports casting again, so the reopened screen rejoined rather than
        // reporting a stop.
        assertTrue(((DesktopCastMessage) answers.get(1)).getIsCasting());
    }

    /** The screen MainActivity started, built as the host would. */
    private ActivityController<DesktopCastActivity> openCast() {
        // Peeking leaves the intent queued, so the wait can poll; getNextStartedActivity then
        // removes it from the queue.
        AppRun.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DesktopCastActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start, post-create, resume and visible, as a
        // started activity would go.
        return Robolectric.buildActivity(DesktopCastActivity.class, next).setup();
    }

    private static FrameAnimationView loader(DesktopCastActivity activity) {
        // Only the container's direct children are searched, and the first FrameAnimationView
        // found is returned.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FrameAnimationView) {
                return (FrameAnimationView) container.getChildAt(i);
            }
        }
        // assertNotNull on null always fails with the message, so the return after it is never
        // reached.
        assertNotNull("no loader", null);
        return null;
    }
}
