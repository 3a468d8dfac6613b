/*
 * Drives MainActivity against a local Receiver, which is started and stopped around each test.
 * AppRun connects with the receiver's PIN, and the tests then check the function menu built from
 * the codes the receiver sends and disconnecting from either side. They also cover a PIN that
 * decodes to no address, the ten-minute limit for an unactivated receiver and the heartbeat
 * timeout. Most waits poll with AppRun.waitFor, while time-based rules are reached by idling
 * Robolectric's main looper, so ten minutes pass in fake time. assertSessionEnded gathers the
 * signs of an ended session: PIN no longer verified, the given tip, the keypad at full height and
 * the connect panel visible.
 */
package com.renvivex.swstclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.activity.AVListActivity;
import com.renvivex.swstclient.activity.ControllerActivity;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.model.EntranceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Connecting with the PIN the receiver shows, the menu it offers, and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own receiver and no state
     * carries over.
     */
    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        receiver.stop();
    }

    @Test
    public void pinConnectsShowsTheMenuOfTheReceiversFunctionsAndDisconnectButtonEndsTheLink() {
        receiver.setFunctions(3, 8);
        MainActivity activity = AppRun.connect(receiver).get();
        // The receiver got exactly one 1/1 message, so the connect went out once.
        assertEquals(1, receiver.received(1, 1).size());

        // only the entries for the codes the receiver sent: media (8) and remote control (3)
        GridView menu = (GridView) activity.findViewById(R.id.screen_projection_function_gridView);
        // The adapter is filled after the connect completes, hence the wait for a non-empty one.
        AppRun.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0, 5000);
        List<Class<?>> opens = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            EntranceConfig entry = (EntranceConfig) menu.getAdapter().getItem(i);
            // Null items are skipped, so only real entries are compared, in menu order.
            if (entry != null) {
                opens.add(entry.getTargetClass());
            }
        }
        assertEquals(Arrays.asList(AVListActivity.class, ControllerActivity.class), opens);

        activity.findViewById(R.id.disconnect_textView).performClick();
        // The receiver sees the link close; the phone must also drop its PIN-verified flag.
        AppRun.waitFor(() -> !receiver.connected(), 5000);
        assertFalse(ConnectSettings.isPinVerified());
    }

    @Test
    public void pinThatDecodesToNothingShowsTheErrorAndOpensNoConnection() {
        MainActivity activity = AppRun.launch().get();
        // An address no local interface holds counts as a /24 network, where host 249999 does
        // not fit.
        AppRun.useWifiAddress("127.1.2.3");
        AppRun.typePin(activity, "999999");

        TextView tips = (TextView) activity.findViewById(R.id.connect_tips_textView);
        String error = activity.getString(R.string.connect_error);
        AppRun.waitFor(() -> error.contentEquals(tips.getText()), 8000);
        // Nothing reached the receiver: no message and no link.
        assertTrue(receiver.received().isEmpty());
        assertFalse(receiver.connected());
    }

    @Test
    public void receiverEndingTheSessionOrDroppingTheLinkEndsThePhonesSession() {
        MainActivity activity = AppRun.connect(receiver).get();
        String breaked = activity.getString(R.string.connect_breaked);

        // The receiver sends 1/102; the phone must end the session with the connect_breaked tip
        // and close the link.
        receiver.command("1/102");
        assertSessionEnded(activity, breaked);
        AppRun.waitFor(() -> !receiver.connected(), 5000);

        // the keypad takes the PIN again, then the link drops
        AppRun.typePin(activity, receiver.pin());
        // The flag being set and a second 1/1 at the receiver together show the reconnect
        // completed; 15 s allows for the whole reconnect.
        AppRun.waitFor(() -> ConnectSettings.isPinVerified() && receiver.received(1, 1).size() == 2, 15000);
        // The tip has moved away from the broken-link text, so the next check really sees a new
        // end.
        assertNotEquals(breaked, tips(activity));
        // Stopping the receiver drops the link from its side; the phone must reach the same ended
        // state.
        receiver.stop();
        assertSessionEnded(activity, breaked);
    }

    @Test
    public void unactivatedReceiverIsAnnouncedAndTheSessionEndsAfterTenMinutes() {
        MainActivity activity = AppRun.connect(receiver).get();
        // Uptime is the clock that idleFor advances, so elapsed time here is fake time.
        long start = SystemClock.uptimeMillis();
        AppRun.waitFor(() -> dialogShown(activity.getString(R.string.connect_unactived, "10")), 5000);

        // The clock runs on in heartbeat steps, each heartbeat answered.
        while (SystemClock.uptimeMillis() - start < 590_000) {
            // Each step moves 3 s and waits for the matching heartbeat, keeping the link alive so
            // that only the ten-minute limit can end it.
            heartbeatStep();
        }
        // The loop stops at 590 s or just after, short of ten minutes, so the session must still
        // be verified.
        assertTrue(ConnectSettings.isPinVerified());
        // past ten minutes, within the heartbeat's 20 s
        advance(Duration.ofSeconds(12));
        String warning = activity.getString(R.string.connect_unactived_warn, "10");
        // The session ends with the warning as the tip, and the same text is also shown as a
        // dialog.
        assertSessionEnded(activity, warning);
        assertTrue(dialogShown(warning));
    }

    @Test
    public void heartbeatIsSentAndASilentReceiverEndsTheSessionAfterTwentySeconds() {
        // Heartbeats go unanswered, so only the silence timeout can end the session.
        receiver.setHeartbeatAnswered(false);
        MainActivity activity = AppRun.connect(receiver).get();
        // 1/109 (the last message the receiver sends) has arrived once its dialog shows
        AppRun.waitFor(() -> dialogShown(activity.getString(R.string.connect_unactived, "10")), 5000);

        advance(Duration.ofSeconds(3));
        assertTrue(receiver.waitFor(() -> receiver.heartbeats() > 0, 5000, null));
        // 3 + 14 = 17 s of silence, still under the 20 s limit, so the session holds.
        advance(Duration.ofSeconds(14));
        assertTrue(ConnectSettings.isPinVerified());
        // 4 more seconds make 21 s, past 20 s, so the session ends with the broken-link tip.
        advance(Duration.ofSeconds(4));
        assertSessionEnded(activity, activity.getString(R.string.connect_breaked));
    }

    /** Unverified, the error/tip shown and the keypad back. */
    private static void assertSessionEnded(MainActivity activity, String tip) {
        View keyboard = activity.findViewById(R.id.connect_keyboard_gridView);
        // The keypad back at its dimen height shows the keypad was restored, not just the flag
        // cleared.
        int keyboardHeight = activity.getResources().getDimensionPixelSize(R.dimen.connect_keyboard_height);
        // All three conditions are polled together for up to 10 s because each one changes on its
        // own.
        AppRun.waitFor(() -> !ConnectSettings.isPinVerified() && tip.equals(tips(activity))
                && keyboard.getLayoutParams().height == keyboardHeight, 10000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_panel_view).getVisibility());
    }

    private static String tips(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.connect_tips_textView)).getText().toString();
    }

    private static boolean dialogShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every shown AlertDialog is checked, not only the latest, so a later dialog cannot
            // hide the one looked for.
            if (dialog instanceof AlertDialog && message.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return true;
            }
        }
        return false;
    }

    /** Moves the clock 3 s (one heartbeat interval) and waits until the receiver has that heartbeat. */
    private void heartbeatStep() {
        int sent = receiver.heartbeats();
        advance(Duration.ofSeconds(3));
        // Waiting on the receiver's count keeps fake time and the real network in step: no further
        // time passes until this heartbeat has arrived.
        assertTrue(receiver.waitFor(() -> receiver.heartbeats() > sent, 5000, null));
    }

    private static void advance(Duration time) {
        // Only the main looper's clock moves; network threads keep running in real time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
