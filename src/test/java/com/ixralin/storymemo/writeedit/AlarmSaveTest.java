/*
 * Drives the editor through the alarm screen and checks what a save leaves behind. saveWithAlarm
 * opens a memo, clicks the alarm button and answers the started screen with a once alarm at the
 * given calendar's time. It then presses the save button and returns the shadowed AlarmManager.
 * Each test reads the stored alarm_mode and the next scheduled alarm. The two tests differ only in
 * whether the time is a day ahead or a day behind.
 */
package com.ixralin.storymemo.writeedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.alarm.AlarmUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 11 from the editor: the alarm screen's answer is stored with the memo and set in
 * AlarmManager; a once alarm whose time has passed is cancelled and stored off.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSaveTest {

	private static ShadowAlarmManager saveWithAlarm(long memoId, Calendar when) {
		SMemoWriteEdit editor = Host.open(memoId, Host.addGroup("Work", 0), false);
		editor.findViewById(R.id.btnAlarm).performClick();
		Intent request = shadowOf(editor).getNextStartedActivity();
		// The array is positional: hour, minute, repeat kind, a zero, the vibrate flag, then year,
		// zero-based month as Calendar gives it, and day of month.
		int[] info = { when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), AlarmUtil.ONCE, 0, AlarmUtil.VIBRATE,
				when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH) };
		Host.answer(editor, request, Activity.RESULT_OK, new Intent().putExtra("AlarmMode", 2)
				.putExtra("AlarmInfomation", info).putExtra("AlarmRingtoneUriString", "silent"));
		editor.findViewById(R.id.leftBtn).performClick();
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void aFutureAlarmIsStoredAndSet() {
		long memo = Host.addMemo(-1, "Dentist");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		ShadowAlarmManager alarms = saveWithAlarm(memo, tomorrow);

		assertEquals("2", Host.memo(memo).getAsString("alarm_mode"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Both sides are divided by 60000 to compare whole minutes, since the answer carries no
		// seconds; a trigger at 10:31:00 and a calendar at 10:31:47 give the same quotient.
		assertEquals(tomorrow.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
	}

	@Test
	public void aPastOnceAlarmIsCancelledAndStoredOff() {
		long memo = Host.addMemo(-1, "Dentist");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		ShadowAlarmManager alarms = saveWithAlarm(memo, yesterday);

		// "1" instead of the answered mode 2 shows the past once alarm was switched off on save.
		assertEquals("1", Host.memo(memo).getAsString("alarm_mode"));
		assertNull(alarms.getNextScheduledAlarm());
	}
}
