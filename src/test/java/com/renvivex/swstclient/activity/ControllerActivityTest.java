/*
 * Drives the remote-control screen in Robolectric against a local Receiver and checks what reaches
 * it: control requests and stops by (group, code), and touch, sensor and key input as UDP
 * datagrams. Each test gets MainActivity from AppRun.connect, lazily through openController when
 * it does not set it itself, then opens ControllerActivity and waits for its 3/1 request before
 * touching anything. Touches go through touch(), which dispatches a MotionEvent and then idles the
 * main looper so the controller's posted work runs. The stored display mode and PromptManager's
 * active flag outlive a test, so tearDown resets both after disconnecting.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.remotecontrol.UdpPoint;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.cast.DeviceStateManager;
import com.renvivex.swstclient.dialog.WaitingCancelDialog;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.SystemInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Remote control from the menu: the touchpad, the air-mouse and the keys reach the receiver as UDP
 * datagrams; the pattern pop-up, leaving, a refusal and the receiver's close.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {

    private final Receiver receiver = new Receiver();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
        ConnectSettings.setDisplayMode(0);
        PromptManager.getInstance().setActive(false);
    }

    @Test
    public void touchpadMoveAndTapArriveAsDatagramsAndLeavingSendsTheStop() {
        ControllerActivity controller = openController();
        AppRun.waitForUdpSender();
        // Opening the controller sends exactly one 3/1 request, and nothing else has asked yet.
        assertEquals(1, receiver.received(3, 1).size());

        View pad = controller.findViewById(R.id.controller_touchPad_imageView);
        // Pad deltas are scaled by 65535 over the pad's longer side; with a side of 1000, the
        // 30-pixel move below gives 30 * 65535 / 1000 = 1966.05.
        int size = Math.max(pad.getWidth(), pad.getHeight());
        assertTrue(size > 0);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 130, 80);
        touch(pad, MotionEvent.ACTION_UP, 130, 80);
        // The test waits for the single 3/26 datagram before it reads the 3/25 move below.
        assertTrue(receiver.waitFor(() -> receiver.datagrams(3, 26).size() == 1, 5000, AppRun::idle));

        UdpPoint move = (UdpPoint) receiver.datagrams(3, 25).get(0);
        assertEquals(30.0 * 65535 / size, move.getX(), 1e-6);
        // The finger went from y 100 to y 80, so the move's Y is negative: -20 * 65535 / size.
        assertEquals(-20.0 * 65535 / size, move.getY(), 1e-6);
        assertEquals(0, (int) ReflectionHelpers.getField(move, "enable"));

        View scroller = controller.findViewById(R.id.controller_scroller_imageView);
        touch(scroller, MotionEvent.ACTION_DOWN, 10, 100);
        touch(scroller, MotionEvent.ACTION_MOVE, 10, 60);
        View leftKey = controller.findViewById(R.id.controller_leftKey_textView);
        touch(leftKey, MotionEvent.ACTION_DOWN, 5, 5);
        touch(leftKey, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(receiver.waitFor(() -> receiver.datagrams(3, 22).size() == 1, 5000, AppRun::idle));
        // The scroller went from y 100 to y 60, a 40-pixel drag upward, yet the expected Y is
        // positive, 40 * 65535 / height, and is scaled by the scroller's height rather than by its
        // longer side.
        assertEquals(40.0 * 65535 / scroller.getHeight(), ((UdpPoint) receiver.datagrams(3, 29).get(0)).getY(), 1e-6);
        assertEquals(1, receiver.datagrams(3, 21).size());

        controller.findViewById(R.id.controller_back_imageView).performClick();
        // Back sends the stop request 3/2 and finishes the screen; the test waits for the request,
        // then checks finishing.
        AppRun.waitFor(() -> receiver.received(3, 2).size() == 1, 5000);
        assertTrue(controller.isFinishing());
    }

    @Test
    public void patternPopupSwitchesToTheAirMouseWhoseGyroscopeMovesThePointer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The gyroscope is registered before the controller opens, so the air-mouse has a sensor
        // to listen to once chosen.
        shadowOf(sensors).addSensor(gyroscope);
        ControllerActivity controller = openController();
        AppRun.waitForUdpSender();

        ListView popup = openPopup(controller);
        popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
        AppRun.idle();
        // The pattern screen is started for a result; the test builds it from that intent and
        // later hands its result back with receiveResult, since Robolectric does not deliver it.
        ShadowActivity.IntentForResult next = shadowOf(controller).getNextStartedActivityForResult();
        ControllerPatternActivity patterns =
                Robolectric.buildActivity(ControllerPatternActivity.class, next.intent).setup().get();
        int airMouse = ControllerPatternActivity.POSITION_BODY_SENSE;
        patterns.findViewById(R.id.controller_point_body_sense_imageView).performClick();
        ViewGroup gallery = (ViewGroup) patterns.findViewById(R.id.controller_pattern_gallery);
        ((ViewGroup) gallery.getChildAt(0)).getChildAt(airMouse).performClick();
        assertTrue(patterns.isFinishing());
        shadowOf(controller).receiveResult(next.intent, shadowOf(patterns).getResultCode(),
                shadowOf(patterns).getResultIntent());
        AppRun.idle();
        assertNotNull(controller.findViewById(R.id.controller_mouse_imageView));
        // Choosing the air-mouse stores its position as the display mode, which tearDown resets.
        assertEquals(airMouse, ConnectSettings.getDisplayMode());

        // Turning about z moves across, about x up and down, each scaled by the screen's side.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyroscope, new float[]{0.2f, 0f, 0.5f}).build());
        assertTrue(receiver.waitFor(() -> receiver.datagrams(3, 25).size() == 1, 5000, AppRun::idle));
        UdpPoint move = (UdpPoint) receiver.datagrams(3, 25).get(0);
        // With rates (0.2, 0, 0.5), z 0.5 gives X = -5 * 65535 / width and x 0.2 gives Y = -2 *
        // 65535 / height, so each unit of rate maps to -10 screen pixels.
        assertEquals(-5 * 65535.0 / SystemInfoUtils.getCachedScreenWidth(), move.getX(), 1e-3);
        assertEquals(-2 * 65535.0 / SystemInfoUtils.getCachedScreenHeight(), move.getY(), 1e-3);

        // The pop-up's second entry is the receiver's remote-desktop key.
        popup = openPopup(controller);
        popup.performItemClick(popup.getAdapter().getView(1, null, popup), 1, 1);
        assertTrue(receiver.waitFor(() -> receiver.datagrams(3, 63).size() == 1, 5000, AppRun::idle));
        assertEquals(5, (int) ReflectionHelpers.getField(receiver.datagrams(3, 63).get(0), "function"));
    }

    @Test
    public void refusedControlSendsNoStopAndKeysThenAPushedCloseEndTheNextOne() {
        // A receiver under the teacher's control asks for approval; this one refuses.
        receiver.setControlMode(1);
        // The receiver answers the 3/101 request with -102, which the phone shows as a refusal.
        receiver.setResult(3, 101, -102);
        ControllerActivity refused = openController();
        AppRun.waitFor(() -> AppRun.dialogShows(refused.getString(R.string.master_request_refuse)), 5000);
        // The request waited in the cancellable dialog, which the refusal replaced.
        boolean waited = false;
        // The earlier dialog must be a WaitingCancelDialog that no longer shows, proving the
        // request waited in it before the refusal replaced it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            waited |= dialog instanceof WaitingCancelDialog && !dialog.isShowing();
        }
        assertTrue(waited);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        AppRun.idle();
        assertTrue(refused.isFinishing());
        settle();
        // After a refusal, leaving sends no stop request.
        assertTrue(receiver.received(3, 2).isEmpty());

        // The key pad is the stored pattern 2 (the pattern screen offers only the other two).
        receiver.setResult(3, 101, 1);
        // The mode is stored before the controller opens, so the controller starts with the key
        // pad.
        ConnectSettings.setDisplayMode(ControllerPatternActivity.POSITION_KEY);
        ControllerActivity controller = openController();
        AppRun.waitForUdpSender();
        controller.findViewById(R.id.controller_volume_increase_imageView).performClick();
        controller.findViewById(R.id.controller_menu_imageView).performClick();
        View up = controller.findViewById(R.id.controller_upKey_imageView);
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        touch(up, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(receiver.waitFor(() -> receiver.datagrams(3, 61).size() == 1, 5000, AppRun::idle));
        // The volume key, the menu key and the up key each send one datagram, with increment 1,
        // function 1 and direction 2.
        assertEquals(1, (int) ReflectionHelpers.getField(receiver.datagrams(3, 62).get(0), "increment"));
        assertEquals(1, (int) ReflectionHelpers.getField(receiver.datagrams(3, 63).get(0), "function"));
        assertEquals(2, (int) ReflectionHelpers.getField(receiver.datagrams(3, 61).get(0), "direction"));

        // Another phone took control: the receiver closes this one (type 2).
        CloseBaseResponse close = new CloseBaseResponse();
        close.setType(2);
        receiver.push(3, 102, close);
        AppRun.waitFor(() -> AppRun.dialogShows(controller.getString(R.string.master_control_occupy)), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(controller.isFinishing());
        // Two 3/1 requests in all: the refused one and this one.
        assertEquals(2, receiver.received(3, 1).size());
        settle();
        // A screen closed by the receiver sends no stop of its own.
        assertTrue(receiver.received(3, 2).isEmpty());
    }

    @Test
    public void decliningToTakeControlFromTheControllingPhoneClosesTheScreen() {
        // this phone moderates; Alice's phone holds the control
        main = AppRun.connect(receiver).get();
        receiver.command("1/112 true 127.0.0.2:Alice");
        receiver.command("1/114 127.0.0.2 Alice 3 3");
        // Both must hold before the controller is built: the connected identity is known and the
        // prompt manager has gone silent.
        AppRun.waitFor(() -> DeviceStateManager.getInstance().findConnectedIdentity() != null
                && PromptManager.getInstance().isSilent(), 5000);
        // Built directly with mode 3 rather than through the menu, so the controller starts by
        // asking whether to take control.
        Intent intent = new Intent(main, ControllerActivity.class).putExtra(ControllerActivity.KEY_MODE, 3);
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, intent).setup().get();
        String question = controller.getString(R.string.switching_control_right_content, "Alice");
        AppRun.waitFor(() -> AppRun.dialogShows(question), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertTrue(controller.isFinishing());
        // Declining closes the screen before any control request is sent.
        assertTrue(receiver.received(3, 1).isEmpty());
    }

    private static ListView openPopup(ControllerActivity controller) {
        controller.findViewById(R.id.controller_setting_imageView).performClick();
        AppRun.idle();
        // The application shadow tracks the most recent pop-up window; the controller's settings
        // pop-up holds a ListView as its content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /** Opens the menu's remote-control entry and the controller it starts, and lets it ask. */
    private ControllerActivity openController() {
        // Connecting lazily lets a test set receiver answers first; a second call reuses the same
        // MainActivity.
        if (main == null) {
            main = AppRun.connect(receiver).get();
        }
        // The request count is taken before opening, so a second controller waits for a new 3/1
        // rather than the earlier one.
        int requests = receiver.received(3, 1).size();
        AppRun.openMenuEntry(main, ControllerActivity.class);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        ControllerActivity controller =
                Robolectric.buildActivity(ControllerActivity.class, next.intent).setup().get();
        View loading = controller.findViewById(R.id.file_loading_view);
        // The hidden loading view shows that the controller has had its answer.
        AppRun.waitFor(() -> receiver.received(3, 1).size() > requests && loading.getVisibility() == View.GONE, 5000);
        return controller;
    }

    /** Lets what the phone may still send reach the receiver. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition turns true only after 500 ms, while waitFor keeps the main looper running;
        // the 2000 ms timeout is never reached in practice.
        AppRun.waitFor(() -> System.currentTimeMillis() > end, 2000);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0; the event is recycled after
        // dispatch, and the idle afterwards runs what the touch posted.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        AppRun.idle();
    }
}
