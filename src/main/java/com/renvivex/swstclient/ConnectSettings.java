/*
 * Keeps connection and keypad settings as static, process-wide state with no synchronization.
 * Advanced code mode is read from preferences when the class initializes and is passed to
 * PINManager. setAdvancedCode then updates the field, PINManager and the stored preference
 * together, so all three agree.
 */
package com.renvivex.swstclient;

import com.renvivex.pinlib.PINManager;
import com.renvivex.swstclient.util.PrefsHelper;

public class ConnectSettings {
    public static boolean debugLog = false;
    public static int activeDevice;
    public static int sessionCount = 0;
    public static byte lastEvent = 0;

    private static boolean pinVerified;
    private static boolean keyboardHidden;
    private static boolean advancedCode;
    private static int digitCount = 4;
    private static int displayMode = 0;
    private static int inputStyle;

    /**
     * getKeyCodes returns this same array, so a change made by one caller is seen by every later
     * caller.
     */
    private static final int[] keyCodes = new int[] {
            3, 4, 6, 7, 8, 9, 11, 12, 13, 14
    };

    static {
        advancedCode = PrefsHelper.getBoolean2("advanced_code");
        PINManager.setAdvancedMode(advancedCode);
    }

    private ConnectSettings() {

    }

    public static void setDigitCount(int digitCount) {
        ConnectSettings.digitCount = digitCount;
    }

    public static int getDigitCount() {
        return digitCount;
    }

    public static void setPinVerified(boolean verified) {
        pinVerified = verified;
    }

    public static boolean isPinVerified() {
        return pinVerified;
    }

    public static void setKeyboardHidden(boolean isHidden) {
        ConnectSettings.keyboardHidden = isHidden;
    }

    public static boolean isKeyboardHidden() {
        return keyboardHidden;
    }

    public static void setDisplayMode(int displayMode) {
        ConnectSettings.displayMode = displayMode;
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    public static void setInputStyle(int inputStyle) {
        ConnectSettings.inputStyle = inputStyle;
    }

    public static int getInputStyle() {
        return ConnectSettings.inputStyle;
    }

    /**
     * Also saved to preferences, so the next class initialization restores this value.
     */
    public static void setAdvancedCode(boolean enableAdvancedCode) {
        advancedCode = enableAdvancedCode;
        PINManager.setAdvancedMode(advancedCode);
        PrefsHelper.putBoolean("advanced_code", enableAdvancedCode);
    }

    public static boolean isAdvancedCode() {
        return advancedCode;
    }

    public static int[] getKeyCodes() {
        return keyCodes;
    }
}
