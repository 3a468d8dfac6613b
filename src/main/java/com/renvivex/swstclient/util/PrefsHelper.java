/*
 * Static wrappers over one private SharedPreferences file, "key_share", from the application
 * context. Each write opens a new editor and commits synchronously, and each read falls back to 0,
 * an empty string or false when the key is absent.
 */
package com.renvivex.swstclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.swstclient.application.MyApplication;

public class PrefsHelper {

	private PrefsHelper () {
	}

	private static SharedPreferences getPrefs () {
		return MyApplication.getAppContext().getSharedPreferences(
				"key_share", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor () {
		return getPrefs().edit();
	}

	public static void putString (String key, String value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key, value);
		// commit writes before returning; its success flag is discarded.
		editor.commit();
	}

	public static void putInt (String key, int value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putBoolean (String key, boolean value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int getInt2(String key) {
		SharedPreferences preferences = getPrefs();
		// A stored 0 and a missing key both return 0.
		return preferences.getInt(key, 0);
	}

	public static String getString2(String key) {
		SharedPreferences preferences = getPrefs();
		// An empty stored value and a missing key look the same.
		return preferences.getString(key, "");
	}

	public static boolean getBoolean2(String key) {
		SharedPreferences preferences = getPrefs();
		return preferences.getBoolean(key, false);
	}

	public static void remove (String key) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove(key);
		editor.commit();
	}
}
