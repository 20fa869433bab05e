package com.ixralin.storymemo.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a reboot AlarmManager holds no alarms: registers again those of the memos whose alarm
 * is on.
 */
public class AlarmBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Alarms.registerAllAlarms(context);
		}
	}
}
