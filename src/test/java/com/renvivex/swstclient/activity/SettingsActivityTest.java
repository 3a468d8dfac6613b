/*
 * Tests the settings screen, opened from MainActivity's about icon and built from the intent it
 * starts. row finds a settings row by its title text, and tests click rows, fill in dialogs and
 * read the rows back. The rename tests check what is stored, as a new DefaultDeviceInfo reads it,
 * and what goes out in the next 1/1 connect request. The advanced-mode test connects first and
 * then checks the keypad of the same MainActivity. tearDown resets the advanced mode.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.renvivex.easiair.protocol.connect.ConnectRequest;
import com.renvivex.screensharepro.client.R;
import com.renvivex.stubs.receiver.Receiver;
import com.renvivex.swstclient.AppRun;
import com.renvivex.swstclient.ConnectSettings;
import com.renvivex.swstclient.controller.ConnectKeyboardView;
import com.renvivex.swstclient.dialog.ModifyNameDialog;
import com.renvivex.swstclient.session.DefaultDeviceInfo;
import com.renvivex.swstclient.view.SettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings from MainActivity's top bar: the device name, the advanced PIN mode, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * A fresh stub for every test.
     */
    private final Receiver receiver = new Receiver();
    /**
     * Set either by the test's own connect or lazily in openSettings.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        receiver.start();
    }

    @After
    public void tearDown() {
        AppRun.disconnect(main, receiver);
        // The advanced mode lives in ConnectSettings and would otherwise carry into the next test.
        ConnectSettings.setAdvancedCode(false);
    }

    private SettingsActivity openSettings() {
        if (main == null) {
            // Launches without connecting; tests that need a connection connect first.
            main = AppRun.launch().get();
        }
        main.findViewById(R.id.ic_about).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    /** The settings row with this title. */
    private static SettingItemView row(SettingsActivity settings, int title) {
        ListAdapter adapter = ((ListView) settings.findViewById(R.id.settings_list_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the row views themselves, so each is checked by type and
            // title.
            View view = (View) adapter.getItem(i);
            if (view instanceof SettingItemView && settings.getString(title).contentEquals(
                    ((TextView) view.findViewById(R.id.settings_item_title)).getText())) {
                return (SettingItemView) view;
            }
        }
        // Fails with the missing title, not with a null later.
        throw new AssertionError("no row " + settings.getString(title));
    }

    private static ModifyNameDialog renameDialog(SettingsActivity settings) {
        row(settings, R.string.settings_devicename).performClick();
        // The row click opens the rename dialog as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ModifyNameDialog);
        assertTrue(dialog.isShowing());
        return (ModifyNameDialog) dialog;
    }

    private static void typeAndSave(Dialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.dialog_edit_editText)).setText(name);
        dialog.findViewById(R.id.dialog_save_textView).performClick();
        // Lets the work posted by the save run.
        AppRun.idle();
    }

    private static String rowText(SettingItemView row) {
        return ((TextView) row.findViewById(R.id.settings_item_msg)).getText().toString();
    }

    @Test
    public void newNameIsSavedShownInItsRowAndSentInTheNextConnect() {
        SettingsActivity settings = openSettings();
        ModifyNameDialog dialog = renameDialog(settings);
        typeAndSave(dialog, "Room 204 tablet");
        assertFalse(dialog.isShowing());
        assertEquals("Room 204 tablet", rowText(row(settings, R.string.settings_devicename)));
        // Saved: a fresh start reads it back.
        assertEquals("Room 204 tablet", new DefaultDeviceInfo().getName());

        settings.findViewById(R.id.back_imageView).performClick();
        // Connects with the stub's PIN from MainActivity; the 1/1 request it sends carries the
        // device name.
        AppRun.typePin(main, receiver.pin());
        AppRun.waitFor(() -> ConnectSettings.isPinVerified() && !receiver.received(1, 1).isEmpty(), 15000);
        assertEquals("Room 204 tablet", ((ConnectRequest) receiver.received(1, 1).get(0)).getDeviceName());
    }

    @Test
    public void emptyNameIsRefusedAndALongOneIsCutTo16() {
        SettingsActivity settings = openSettings();
        SettingItemView nameRow = row(settings, R.string.settings_devicename);
        String before = rowText(nameRow);
        ModifyNameDialog dialog = renameDialog(settings);

        // A name of only blanks is refused: the dialog stays open, the error line shows and the
        // row keeps its old text.
        typeAndSave(dialog, "   ");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_anomaly_textView).getVisibility());
        assertEquals(before, rowText(nameRow));

        // Twenty letters are cut to the first 16, A to P, and this save closes the dialog.
        typeAndSave(dialog, "ABCDEFGHIJKLMNOPQRST");
        assertFalse(dialog.isShowing());
        assertEquals("ABCDEFGHIJKLMNOP", rowText(nameRow));
    }

    @Test
    public void advancedModeSwitchedWhileConnectedAsksDisconnectsAndTheKeypadShowsAToF() {
        main = AppRun.connect(receiver).get();
        // Before switching, the keypad has no hex keys.
        assertFalse(hasHexKeys(main));
        SettingsActivity settings = openSettings();
        Switch advanced = findSwitch(row(settings, R.string.advanced_pin_code_mode));
        assertFalse(advanced.isChecked());
        advanced.performClick();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.settings_change_pin_code_mode_content),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming ends the connection and clears the PIN verification.
        AppRun.waitFor(() -> !receiver.connected() && !ConnectSettings.isPinVerified(), 5000);
        // Settings closes itself after the mode changes.
        assertTrue(settings.isFinishing());
        assertTrue(ConnectSettings.isAdvancedCode());

        // MainActivity's keypad updates to show A to F.
        AppRun.waitFor(() -> hasHexKeys(main), 5000);
    }

    /**
     * Depth-first search that returns the first Switch found, or null if there is none.
     */
    private static Switch findSwitch(View view) {
        if (view instanceof Switch) {
            return (Switch) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Switch found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the connect keypad offers the keys A to F. */
    private static boolean hasHexKeys(MainActivity main) {
        ConnectKeyboardView keypad = (ConnectKeyboardView) main.findViewById(R.id.connect_keyboard_gridView);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View key = keypad.getChildAt(i);
            // Only keys on screen count, so hidden hex keys don't pass.
            if (key instanceof TextView && key.isShown()) {
                keys.append(((TextView) key).getText());
            }
        }
        // Each letter is searched for in the joined key text.
        for (char c = 'A'; c <= 'F'; c++) {
            if (keys.indexOf(String.valueOf(c)) < 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckEndsInNoNewVersion() {
        SettingsActivity settings = openSettings();
        row(settings, R.string.about_title).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();

        TextView version = (TextView) about.findViewById(R.id.about_version_view);
        String shown = version.getText().toString();
        // The shown version ends with " v1.0".
        assertTrue(shown, shown.endsWith(" v1.0"));
        version.performClick();
        // A click appends build details in parentheses to the shown version.
        assertEquals(shown + "(2018-09-11 c2e4bbd2)", version.getText().toString());

        TextView action = (TextView) about.findViewById(R.id.about_action_button);
        assertEquals(about.getString(R.string.update_check), action.getText().toString());
        action.performClick();
        // While checking, the button shows the checking text and is disabled.
        assertEquals(about.getString(R.string.about_checking_update), action.getText().toString());
        assertFalse(action.isEnabled());
        // A single idle completes the check.
        AppRun.idle();
        assertEquals(about.getString(R.string.about_no_upgrade), action.getText().toString());
        // The 3 s timeout was called off: no network error later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(about.getString(R.string.about_no_upgrade), action.getText().toString());
        // The hint stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.about_action_hint).getVisibility());
    }
}
