package com.renvivex.swstclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.activity.SplashScreenActivity;
import com.renvivex.swstclient.connection.DiscoveryClient;
import com.renvivex.swstclient.controller.ConnectKeyboardView;
import com.renvivex.swstclient.model.EntranceConfig;
import com.renvivex.swstclient.util.ClickThrottle;
import com.renvivex.swstclient.util.SystemInfoUtils;
import com.renvivex.stubs.receiver.Receiver;

import io.netty.channel.ChannelFuture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: starts the app as the launcher does, with the phone's Wi-Fi address
 * set to 127.0.0.1 so that a PIN leads to the receiver stand-in on this machine.
 */
public final class AppRun {

    private AppRun() {}

    /** The phone's Wi-Fi address: 127.0.0.1. */
    public static void useLoopbackWifi() {
        useWifiAddress("127.0.0.1");
    }

    /** The phone's Wi-Fi address as WifiManager reports it. */
    public static void useWifiAddress(String address) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(address));
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
        shadowOf(wifi).setConnectionInfo(info);
        SystemInfoUtils.refreshWifiInfo();
    }

    /** Starts the launcher activity and then the activity it starts, as the host would. */
    public static ActivityController<MainActivity> launch() {
        // The menu's click throttle keeps its last time for the whole JVM; each test's clock
        // starts anew.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastTime", Long.MIN_VALUE / 2);
        useLoopbackWifi();
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    /** Types the PIN on MainActivity's keypad, one key at a time. */
    public static void typePin(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            View key = findKey(activity.getWindow().getDecorView(), String.valueOf(c));
            if (key == null) {
                throw new AssertionError("no key " + c);
            }
            key.performClick();
            idle();
        }
    }

    private static View findKey(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                && view.getParent() instanceof ConnectKeyboardView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findKey(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Launches the app, types the receiver's PIN and waits until the phone has registered and the
     * menu is up.
     */
    public static ActivityController<MainActivity> connect(Receiver receiver) {
        ActivityController<MainActivity> main = launch();
        typePin(main.get(), receiver.pin());
        waitFor(() -> ConnectSettings.isPinVerified() && !receiver.received(1, 1).isEmpty(), 15000);
        return main;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time, at most timeoutMs) for a condition, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the UDP sender that a granted 3/101 starts has bound; it drops what is sent
     * before.
     */
    public static void waitForUdpSender() {
        waitFor(() -> {
            DiscoveryClient sender = DiscoveryClient.getInstance();
            ChannelFuture bind = ReflectionHelpers.getField(sender, "bindFuture");
            return bind != null && bind.channel() == ReflectionHelpers.getField(sender, "channel");
        }, 5000);
    }

    /**
     * Clicks the cell of MainActivity's menu that opens the target screen, as a user would: waits
     * for the menu, then pauses as a user does between taps (the menu ignores taps within 500 ms).
     */
    public static void openMenuEntry(MainActivity main, Class<?> target) {
        GridView menu = (GridView) main.findViewById(R.id.screen_projection_function_gridView);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0, 5000);
        int i = 0;
        while (i < menu.getAdapter().getCount()
                && ((EntranceConfig) menu.getAdapter().getItem(i)).getTargetClass() != target) {
            i++;
        }
        if (i == menu.getAdapter().getCount()) {
            throw new AssertionError("no menu entry for " + target.getName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
    }

    /**
     * A test's end: taps disconnect on MainActivity (if the test got that far and the receiver
     * still holds the link), waits until the receiver has lost it, then stops the receiver.
     */
    public static void disconnect(MainActivity main, Receiver receiver) {
        if (main != null && receiver.connected()) {
            main.findViewById(R.id.disconnect_textView).performClick();
            waitFor(() -> !receiver.connected(), 5000);
        }
        receiver.stop();
    }

    /** Whether the latest dialog is showing with a text view that reads text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
