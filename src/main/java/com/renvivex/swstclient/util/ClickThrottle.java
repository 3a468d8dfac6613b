/*
 * Process-wide static gate that admits a call only when 500 ms of elapsed realtime have passed
 * since the last admitted one.
 */
package com.renvivex.swstclient.util;

import android.os.SystemClock;

public class ClickThrottle {

	private static final int MIN_INTERVAL_MS = 500;
	private static long lastTime;

	public static boolean tryAcquire () {
		long now = SystemClock.elapsedRealtime();
		if (now - lastTime < MIN_INTERVAL_MS) {
			return false;
		} else {
			lastTime = now;
			return true;
		}
	}
}
