package com.ixralin.storymemo.alarm;

import android.content.Context;

public class AlarmAlertWakeLock {
	static void acquireCpuWakeLock(Context context) {
	}
}
