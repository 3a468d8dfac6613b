/*
 * Tests the remote desktop screen against the Receiver stub. openFromMenu connects MainActivity
 * once per test, opens the desktop through the menu entry and builds RemoteDesktopActivity from
 * the intent the menu started. Tests check the messages the stub got over the connection, given as
 * group/number pairs such as 4/1, and the datagrams it got separately. They steer the phone with
 * commands, pushed responses or preset results. settle waits half a second so that checks that a
 * message was not sent cover late traffic too.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.WindowSize;
import com.renvivex.easiair.protocol.remotecontrol.InputText;
import com.renvivex.easiair.protocol.remotecontrol.RemoteControlRequest;
import com.renvivex.easiair.protocol.remotecontrol.UdpPoint;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The remote desktop, opened from the menu: the receiver's stream, touches and text, its window lock. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDesktopTest {

    /**
     * A fresh stub for every test.
     */
    private final Receiver receiver = new Receiver();
    /**
     * Stays null until the first opening; openFromMenu reuses it, so a second desktop in the lock
     * test shares the same session.
     */
    private MainActivity main;
    /**
     * Holds the latest desktop so the lock test can destroy it before opening another.
     */
    private ActivityController<RemoteDesktopActivity> desktop;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
    }

    /** Connects (once) and clicks the desktop entry in the menu; returns the screen the menu starts. */
    private RemoteDesktopActivity openFromMenu() {
        // Connecting only once keeps the receiver's lock state across a repeat opening.
        if (main == null) {
            main = AppRun.connect(receiver).get();
        }
        AppRun.openMenuEntry(main, RemoteDesktopActivity.class);
        // Taking the intent off the shadow's queue means each opening reads its own start.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoteDesktopActivity.class.getName(), next.getComponent().getClassName());
        desktop = Robolectric.buildActivity(RemoteDesktopActivity.class, next).setup();
        return desktop.get();
    }

    @Test
    public void desktopStreamsStartsControlSendsTouchAndTextAndQuitStopsBoth() {
        RemoteDesktopActivity activity = openFromMenu();

        WindowSize size = (WindowSize) receiver.await(4, 1, 5000, AppRun::idle);
        assertNotNull(size);
        // The reported size is landscape: width at least height.
        assertTrue(size.getScreenWidth() >= size.getScreenHeight());
        assertNotNull(receiver.await(4, 2, 5000, AppRun::idle));
        // the first decoded picture starts remote control as the desktop's (type 2)
        RemoteControlRequest control = (RemoteControlRequest) receiver.await(3, 1, 5000, AppRun::idle);
        assertNotNull(control);
        assertEquals(2, (int) ReflectionHelpers.getField(control, "requestType"));
        // By the time control starts, the stub has sent at least three frames.
        assertTrue(receiver.desktopFramesSent() >= 3);
        AppRun.idle();
        // The connecting overlay is hidden once a picture is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.remote_screen_connecting_view).getVisibility());

        // a drag on the picture: pointer down, moves and up as datagrams
        View display = activity.findViewById(R.id.remote_screen_display_view);
        // Waits for layout so that the centre coordinates fall inside the view.
        AppRun.waitFor(() -> display.getWidth() > 0, 5000);
        AppRun.waitForUdpSender();
        // All four events share this down time, so they form one gesture; their event times step
        // by 50 ms.
        long t = SystemClock.uptimeMillis();
        int x = display.getWidth() / 2;
        int y = display.getHeight() / 2;
        touch(display, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(display, t, t + 50, MotionEvent.ACTION_MOVE, x + 100, y + 100);
        touch(display, t, t + 100, MotionEvent.ACTION_MOVE, x + 200, y + 150);
        touch(display, t, t + 150, MotionEvent.ACTION_UP, x + 200, y + 150);
        AppRun.waitFor(() -> !receiver.datagrams(3, 22).isEmpty(), 5000);
        // the press at the picture's centre maps to the middle of 0..65535; the release below
        // the picture is held at its bottom edge
        List<Message> downs = receiver.datagrams(3, 21);
        assertEquals(1, downs.size());
        UdpPoint down = (UdpPoint) downs.get(0);
        assertEquals(1, (int) ReflectionHelpers.getField(down, "enable"));
        // A tolerance of 2 allows for rounding: half the width maps to about 65535 / 2, which is
        // 32767.
        assertEquals(32767, down.getX(), 2);
        assertEquals(32767, down.getY(), 2);
        UdpPoint up = (UdpPoint) receiver.datagrams(3, 22).get(0);
        assertEquals(65535, up.getY(), 2);

        // the keyboard tool opens the text field: DEL on the empty field is a backspace (3/4),
        // send puts the text out as 3/3
        activity.findViewById(R.id.link_remote_control_tool_keyboard).performClick();
        // Lets the keyboard view's delayed work run for 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_keyboard_view).getVisibility());
        // onKeyDown is called directly; with the field still empty, DEL becomes the 3/4 backspace.
        activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertNotNull(receiver.await(3, 4, 5000, AppRun::idle));
        EditText text = (EditText) activity.findViewById(R.id.keyboard_edittext);
        text.setText("hello");
        activity.findViewById(R.id.send_text_button).performClick();
        InputText typed = (InputText) receiver.await(3, 3, 5000, AppRun::idle);
        assertNotNull(typed);
        assertEquals("hello", ReflectionHelpers.getField(typed, "content"));

        // Quitting sends both stops (4/3 for the stream, 3/2 for control) and then finishes the
        // screen.
        activity.findViewById(R.id.link_remote_control_tool_quit).performClick();
        assertNotNull(receiver.await(4, 3, 5000, AppRun::idle));
        assertNotNull(receiver.await(3, 2, 5000, AppRun::idle));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void desktopOutOfLimitationShowsOccupiedAndLeavesWithoutStopRequests() {
        // Presets the result the stub gives for 4/101, so the desktop request is turned down as
        // the dialog below shows.
        receiver.setResult(4, 101, -101);
        RemoteDesktopActivity activity = openFromMenu();

        assertNotNull(receiver.await(4, 1, 5000, AppRun::idle));
        AlertDialog dialog = awaitDialog(activity.getString(R.string.control_occupy));

        // The dialog's only way out is leaving the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(activity.isFinishing());
        // no stream was asked for, and nothing is stopped on the way out
        settle();
        assertTrue(receiver.received(4, 2).isEmpty());
        assertTrue(receiver.received(4, 3).isEmpty());
        assertTrue(receiver.received(3, 1).isEmpty());
    }

    @Test
    public void receiverClosingTheDesktopAsTakenOverAsksFirstAndSendsNoStop() {
        RemoteDesktopActivity activity = openFromMenu();
        assertNotNull(receiver.await(3, 1, 5000, AppRun::idle));

        // A CloseBaseResponse of type 2 pushed as 4/103 closes the desktop as taken over; the
        // phone shows a dialog and keeps the screen open until it is confirmed.
        CloseBaseResponse close = new CloseBaseResponse();
        close.setType(2);
        receiver.push(4, 103, close);
        AlertDialog dialog = awaitDialog(activity.getString(R.string.master_control_occupy));
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(activity.isFinishing());
        settle();
        assertTrue(receiver.received(4, 3).isEmpty());
        assertTrue(receiver.received(3, 2).isEmpty());
    }

    @Test
    public void windowLockFromTheReceiverShowsTheLockDialogOnTheDesktopAndUnlockRemovesIt() {
        RemoteDesktopActivity activity = openFromMenu();
        assertNotNull(receiver.await(3, 1, 5000, AppRun::idle));

        // 1/110 with 1 locks the window and with 0 unlocks it.
        receiver.command("1/110 1");
        AlertDialog lock = awaitDialog(activity.getString(R.string.desktop_lock));
        assertFalse(activity.isFinishing());
        receiver.command("1/110 0");
        AppRun.waitFor(() -> !lock.isShowing(), 5000);
        assertFalse(activity.isFinishing());

        // Locked again: its exit button leaves the desktop.
        receiver.command("1/110 1");
        awaitDialog(activity.getString(R.string.desktop_lock))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(activity.isFinishing());
        // Destroying this screen frees openFromMenu to build a new one on the same connection.
        desktop.pause().stop().destroy();

        // The lock still holds: the desktop opened again from the menu shows it at once.
        RemoteDesktopActivity again = openFromMenu();
        AlertDialog relock = awaitDialog(again.getString(R.string.desktop_lock));
        receiver.command("1/110 0");
        AppRun.waitFor(() -> !relock.isShowing(), 5000);
        assertFalse(again.isFinishing());
    }

    @Test
    public void leavingBeforeTheDesktopShowsSendsOneStopAndNoLateTimeout() {
        // a receiver without the desktop function leaves 4/1 unanswered
        receiver.setFunctions(3, 6, 7, 8, 9, 11, 12, 13, 14);
        main = AppRun.connect(receiver).get();
        // Built without an intent, not through the menu.
        desktop = Robolectric.buildActivity(RemoteDesktopActivity.class).setup();
        assertNotNull(receiver.await(4, 1, 5000, AppRun::idle));
        // Finishes while 4/1 is still unanswered.
        desktop.get().finish();
        settle();
        // Leaving sends exactly one stream stop.
        assertEquals(1, receiver.received(4, 3).size());
        // past the ten-second answer timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle();
        // The count is unchanged after the timeout has passed.
        assertEquals(1, receiver.received(4, 3).size());
    }

    /** Waits for a showing dialog with this message. */
    private static AlertDialog awaitDialog(String message) {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // carries the match out of the wait.
        AlertDialog[] found = new AlertDialog[1];
        AppRun.waitFor(() -> {
            // Shown dialogs include ones since dismissed, hence the isShowing check.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    /** Lets what the phone may still send reach the receiver. */
    private static void settle() {
        // A fixed deadline half a second ahead; the 2 s limit of waitFor is above it, so the
        // condition comes true before the limit.
        long end = System.currentTimeMillis() + 500;
        AppRun.waitFor(() -> System.currentTimeMillis() > end, 2000);
    }

    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        // Meta state 0: no modifier keys.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch; idling then lets the handlers it
        // triggered run.
        event.recycle();
        AppRun.idle();
    }
}
