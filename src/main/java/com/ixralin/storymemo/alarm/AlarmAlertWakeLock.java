package com.ixralin.storymemo.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while AlarmReceiver starts the alert activity.
 */
public class AlarmAlertWakeLock {
	/**
	 * The lock releases itself after this many milliseconds, time enough for the alert to show.
	 */
	private static final long CPU_WAKE_LOCK_TIMEOUT = 10 * 1000;

	static void acquireCpuWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Log.LOGTAG);
		wakeLock.acquire(CPU_WAKE_LOCK_TIMEOUT);
	}
}
