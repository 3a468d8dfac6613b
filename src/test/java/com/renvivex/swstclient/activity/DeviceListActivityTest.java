/*
 * Covers the moderator role end to end against an in-process receiver. grant connects MainActivity
 * and pushes the command that grants the role, after which the device icon appears and opens
 * DeviceListActivity. The tests then drive requests, approvals, lock mode, giving the role up and
 * a full big screen through receiver pushes and taps, and read back the messages the app sent.
 * Process importance and posted notifications are faked through Robolectric shadows so requests
 * arriving in the background can be checked. PromptManager is a singleton shared across tests, so
 * tearDown switches it off after disconnecting.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.easiair.protocol.connect.BaseGranted;
import com.renvivex.easiair.protocol.connect.LockModeChangeMessage;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.prompt.PromptManager;
import com.renvivex.swstclient.util.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The moderator role the receiver grants: the device list, approving a request, lock mode, giving it
 * up, a request while the app is in the background, and a full big screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    private final Receiver receiver = new Receiver();
    /**
     * Set only by grant, so every test must call grant before tearDown hands this to
     * AppRun.disconnect.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
        // PromptManager is one process-wide instance, so its active flag would otherwise leak into
        // the next test.
        PromptManager.getInstance().setActive(false);
    }

    /**
     * Connects and has the receiver make this phone the moderator over two other phones; the
     * receiver's pushes given here go first.
     */
    private View grant(String... first) {
        main = AppRun.connect(receiver).get();
        // The given pushes run in order before the grant, so state such as the window count is
        // already known when the role arrives.
        for (String push : first) {
            receiver.command(push);
        }
        View icon = main.findViewById(R.id.device_imageView);
        // The icon must start hidden so the wait below proves that the grant made it visible.
        assertEquals(View.GONE, icon.getVisibility());
        // The grant lists two other phones as identity:name pairs, which the device list shows as
        // two rows.
        receiver.command("1/112 true 127.0.0.2:Alice 127.0.0.3:Bob");
        AppRun.waitFor(() -> icon.getVisibility() == View.VISIBLE, 5000);
        return icon;
    }

    private DeviceListActivity openDeviceList(View icon) {
        icon.performClick();
        // The click starts the activity synchronously, so the intent is already queued without any
        // wait.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
    }

    private static View row(RecyclerView list, String name) {
        // Only rows currently laid out as RecyclerView children are searched; callers first wait
        // for two children.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.device_name_textView)).getText())) {
                return row;
            }
        }
        // Failing here names the missing device instead of giving a null pointer later.
        throw new AssertionError("no row for " + name);
    }

    /** What Android tells the app of its process: in front, or in the background. */
    private static void background(boolean inBackground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        // Only one process is reported, named after the app's own package, so the importance set
        // here is what the app sees for itself.
        process.importance = inBackground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The notification the app shows, once it is there. */
    private static Notification awaitNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the shadow because the notification is posted after the push has been handled, not
        // at once.
        AppRun.waitFor(() -> shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID) != null, 5000);
        return shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
    }

    /** The DeviceListActivity a tap on the notification starts. */
    private static Intent tap(Notification notification) throws Exception {
        // Under Robolectric, sending the PendingIntent records the started activity on the
        // application instead of launching it.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String latestToast() {
        // Reads the text from the toast's own layout, so the toast must use a view holding
        // R.id.message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** Whether the device icon draws its red dot. */
    private static boolean badge(View icon) {
        // An array so the anonymous Canvas can set the flag from inside drawCircle.
        boolean[] dot = {false};
        ((ImageView) icon).getDrawable().draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dot[0] = true;
            }
        });
        return dot[0];
    }

    @Test
    public void grantedPhoneListsTheDevicesShowsARequestAndAcceptingItReachesTheReceiver() {
        View icon = grant();
        // Granting the role puts PromptManager into silent mode, which ends again when the role is
        // taken back.
        assertTrue(PromptManager.getInstance().isSilent());
        assertFalse(badge(icon));

        // Alice asks to show her screen: the banner on the screen in front and the red dot.
        receiver.command("1/114 127.0.0.2 Alice 6 1");
        // The banner view only exists once the request has been handled, so it is looked up by id
        // until it appears.
        AppRun.waitFor(() -> main.findViewById(R.id.content_textView) != null, 5000);
        TextView banner = (TextView) main.findViewById(R.id.content_textView);
        // The banner text is the requesting name followed directly by the request string, with no
        // separator.
        assertEquals("Alice" + main.getString(R.string.request_mirroring_to_server), banner.getText().toString());
        assertTrue(banner.isShown());
        assertTrue(badge(icon));

        DeviceListActivity list = openDeviceList(icon);
        RecyclerView devices = (RecyclerView) list.findViewById(R.id.device_recyclerView);
        AppRun.waitFor(() -> devices.getChildCount() == 2, 5000);
        // The count is formatted with the string "2", not the number.
        assertEquals(list.getString(R.string.connected_device_count, "2"),
                ((TextView) list.findViewById(R.id.device_num_textView)).getText().toString());
        // Opening the list clears the red dot.
        assertFalse(badge(icon));
        View bob = row(devices, "Bob");
        // A phone that has not asked shows no accept button; INVISIBLE keeps its space in the row.
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.left_imageView).getVisibility());

        View accept = row(devices, "Alice").findViewById(R.id.left_imageView);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        // await polls for the app's 1/15 message for up to 5000 ms, running AppRun.idle between
        // checks so the main looper keeps handling the click's work.
        BaseGranted answer = (BaseGranted) receiver.await(1, 15, 5000, AppRun::idle);
        assertNotNull(answer);
        assertEquals("127.0.0.2", answer.getIdentity());
        // A single function echoes the request's type 6 with state 17, unlike the 16 sent when
        // showing an idle phone's screen in the last test.
        assertEquals(1, answer.getFunctions().length);
        assertEquals(6, answer.getFunctions()[0].getType());
        assertEquals(17, answer.getFunctions()[0].getState());
        // The accept button hides once the answer has been sent.
        AppRun.waitFor(() -> accept.getVisibility() == View.INVISIBLE, 5000);

        // The receiver takes the role back: the list closes and the icon goes.
        receiver.command("1/112 false");
        AppRun.waitFor(() -> list.isFinishing() && icon.getVisibility() == View.GONE, 5000);
        assertFalse(PromptManager.getInstance().isSilent());
    }

    @Test
    public void lockSwitchSendsLockModeAndGivingTheRoleUpSendsExit() {
        View icon = grant();
        // The receiver tells its lock mode (off); only then does the list offer the switch.
        receiver.command("1/118 false");
        // Waiting until PromptManager shows means the lock-mode push has been handled before the
        // list opens.
        AppRun.waitFor(() -> PromptManager.getInstance().isShown(), 5000);
        DeviceListActivity list = openDeviceList(icon);
        View lock = list.findViewById(R.id.lock_mode_imageView);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // Lock mode was reported off, so the tap asks for it on.
        lock.performClick();
        LockModeChangeMessage sent = (LockModeChangeMessage) receiver.await(1, 18, 5000, AppRun::idle);
        assertNotNull(sent);
        assertTrue(sent.getLockMode());
        // Compares the resource id the drawable was created from, since drawables cannot be
        // compared as values.
        AppRun.waitFor(() -> shadowOf(((ImageView) lock).getDrawable()).getCreatedFromResId()
                == R.drawable.icon_locked, 5000);

        list.findViewById(R.id.exit_imageView).performClick();
        // The exit tap only opens a confirmation; nothing goes to the receiver until the positive
        // button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.quit_grant_content), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the arrival of the 1/13 message is checked, not its content.
        assertNotNull(receiver.await(1, 13, 5000, AppRun::idle));
        assertTrue(list.isFinishing());
        AppRun.waitFor(() -> icon.getVisibility() == View.GONE, 5000);
        assertFalse(PromptManager.getInstance().isSilent());
    }

    @Test
    public void requestsInTheBackgroundPostANotificationWhoseTapOpensTheListOrHandsTheOpenListANewIntent()
            throws Exception {
        grant();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Marked as in the background before the request, so the app posts a notification instead
        // of a banner.
        background(true);
        receiver.command("1/114 127.0.0.2 Alice 6 1");
        Notification first = awaitNotification();
        assertEquals("Alice" + main.getString(R.string.request_mirroring_to_server),
                shadowOf(first).getContentText().toString());
        // No banner in the app behind it.
        assertNull(main.findViewById(R.id.content_textView));

        // Back in front before the tap, so the list opens as it would from a running app.
        background(false);
        ActivityController<DeviceListActivity> list =
                Robolectric.buildActivity(DeviceListActivity.class, tap(first)).setup();
        RecyclerView devices = (RecyclerView) list.get().findViewById(R.id.device_recyclerView);
        AppRun.waitFor(() -> devices.getChildCount() == 2, 5000);
        // Opening the list takes the notification away.
        assertNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID));

        // The list stays on top while the app is in the background; Bob asks too: the
        // notification counts both, and its tap reaches the open list (singleTop) as a new intent.
        background(true);
        // The second request replaces the same notification id, whose text becomes the request
        // count.
        receiver.command("1/114 127.0.0.3 Bob 7 1");
        Notification second = awaitNotification();
        assertEquals(main.getString(R.string.request_num_hint, 2), shadowOf(second).getContentText().toString());
        background(false);
        Intent again = tap(second);
        // singleTop in the manifest is what lets the open list take the tap as a new intent; the
        // test checks the declared mode and then delivers the intent by hand.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                main.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        // newIntent hands the intent to the live list instead of building a second one.
        list.newIntent(again);
        AppRun.idle();
        assertFalse(list.get().isFinishing());
        assertEquals(View.VISIBLE, row(devices, "Bob").findViewById(R.id.left_imageView).getVisibility());
        // Both rows offer acceptance, so the new intent kept the first request while adding the
        // second.
        assertEquals(View.VISIBLE, row(devices, "Alice").findViewById(R.id.left_imageView).getVisibility());
    }

    @Test
    public void showingAnIdlePhonesScreenIsRefusedOnThePhoneWhileTheBigScreenIsFull() {
        // The receiver answered the connect with room for 4 windows; all 4 are in use.
        DeviceListActivity list = openDeviceList(grant("1/106 4"));
        RecyclerView devices = (RecyclerView) list.findViewById(R.id.device_recyclerView);
        AppRun.waitFor(() -> devices.getChildCount() == 2, 5000);

        View view = row(devices, "Bob").findViewById(R.id.right_imageView);
        // The tap on the second phone's show button is refused on the phone with a toast while all
        // windows are in use.
        view.performClick();
        AppRun.idle();
        assertEquals(list.getString(R.string.max_support_screen_title), latestToast());
        // The button stays clickable so the user can try again once a window is free.
        assertTrue(view.isClickable());
        // Waits a fixed 500 ms, bounded by 2000, so a late message would have time to reach the
        // receiver before the check that nothing was sent.
        long end = System.currentTimeMillis() + 500;
        AppRun.waitFor(() -> System.currentTimeMillis() > end, 2000);
        assertTrue(receiver.received(1, 15).isEmpty());

        // One window closes (and Alice's request, pushed after it, shows it has arrived).
        receiver.command("1/106 3");
        receiver.command("1/114 127.0.0.2 Alice 6 1");
        AppRun.waitFor(() -> row(devices, "Alice").findViewById(R.id.left_imageView).getVisibility() == View.VISIBLE,
                5000);
        row(devices, "Bob").findViewById(R.id.right_imageView).performClick();
        BaseGranted show = (BaseGranted) receiver.await(1, 15, 5000, AppRun::idle);
        assertNotNull(show);
        assertEquals("127.0.0.3", show.getIdentity());
        // State 16 for showing an idle phone, against 17 when accepting a request.
        assertEquals(16, show.getFunctions()[0].getState());
    }
}
