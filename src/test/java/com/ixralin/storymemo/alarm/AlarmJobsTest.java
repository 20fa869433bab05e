/*
 * Writes memos with packed alarm settings to the provider, then drives scheduling, firing, the
 * alert screen, the tone service, snooze, errors and boot through the platform shadows for alarms,
 * power, notifications, media and vibration. Pending intents are fired by send, which also runs
 * the main looper so receivers and posted work finish before the asserts. setUp keeps the
 * alarm-manager shadow that each test reads to see what is scheduled.
 */
package com.ixralin.storymemo.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 11 (alarm set), 12 (alarm ring) and 13 (boot), run the way the platform runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
	/**
	 * Ringtone URI stored in every inserted memo; one test registers media info for it so the
	 * shadow MediaPlayer can play it.
	 */
	private static final String TONE = "content://media/internal/audio/media/7";

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Job 11: the extras SMemoWriteEdit sends, a save refused for want of a day, then the result it reads. */
	@Test
	public void alarmScreenReturnsTheSettingToTheMemo() {
		String defaultTone = Settings.System.DEFAULT_RINGTONE_URI.toString();
		// Going by the result array, the info is hour, minute, repeat, day bits, ringtone type,
		// year, month and day; it starts with repeat 0, WED and ringtone type 1.
		Intent intent = new Intent(app, AlarmMainActivity.class)
				.putExtra("AlarmMode", 0)
				.putExtra("AlarmInfomation", new int[] { 7, 30, 0, AlarmUtil.WED, 1, 2030, 0, 15 })
				.putExtra("AlarmRingtoneUriString", defaultTone);
		Activity activity = Robolectric.buildActivity(AlarmMainActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.default_ringtone),
				((TextView) activity.findViewById(R.id.btnRingtoneName)).getText().toString());

		// The preset WED box is toggled off, so Weekly has no day and saving is refused with a
		// toast while the screen stays open.
		click(activity, R.id.btnWeekly);
		click(activity, R.id.btnBoxWed);
		click(activity, R.id.btnSave);
		assertEquals(app.getString(R.string.all_uncheck_the_day), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		click(activity, R.id.btnBoxMon);
		click(activity, R.id.btnBoxFri);
		// Pressing both boxes turns the preset type 1 into VIBRATE alone.
		click(activity, R.id.btnBoxRingtones);
		click(activity, R.id.btnBoxVibrate);
		click(activity, R.id.btnSave);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(AlarmUtil.ON, result.getIntExtra("AlarmMode", 0));
		// Time and date come back unchanged; repeat becomes WEEKLY and the days MON and FRI
		// combined.
		assertArrayEquals(new int[] { 7, 30, AlarmUtil.WEEKLY, AlarmUtil.MON | AlarmUtil.FRI, AlarmUtil.VIBRATE, 2030, 0, 15 },
				result.getIntArrayExtra("AlarmInfomation"));
		assertEquals(defaultTone, result.getStringExtra("AlarmRingtoneUriString"));
	}

	/** The whole minute this many hours from now, as an alarm time is kept. */
	private static Calendar hoursFromNow(int hours) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, hours);
		// Zeroing seconds and milliseconds lets the triggerAtTime comparison be exact.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	/** Job 12: the held alarm fires, the alert shows the memo, the tone service plays and vibrates, Dismiss stops it. */
	@Test
	public void heldAlarmRingsTheMemoUntilDismissed() {
		Calendar at = hoursFromNow(2);
		long memoId = insertMemo("Dentist", AlarmUtil.ONCE, at, AlarmUtil.RINGTONE | AlarmUtil.VIBRATE, AlarmUtil.ON);

		// The trigger must equal the memo's time; the scheduled PendingIntent is then fired by
		// hand.
		Alarms.setNextAlert(app, memoId, Alarms.ALARM_ENABLED);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		send(alarm.operation);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertDialog.class.getName(), started.getComponent().getClassName());
		Activity alert = Robolectric.buildActivity(AlarmAlertDialog.class, started).setup().get();
		TextView title = (TextView) alert.findViewById(R.id.memoTitle);
		assertEquals("Dentist", title.getText().toString());
		// After the looper runs, the title has been laid out with a height above zero.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(title.getHeight() > 0);
		// Showing a one-time alarm switches its memo OFF in the provider.
		assertEquals(AlarmUtil.OFF, alarmMode(memoId));

		Intent toneIntent = shadowOf(app).getNextStartedService();
		assertEquals(Alarms.ALARM_ALERT_ACTION, toneIntent.getAction());
		// The shadow player only plays sources it knows; this gives TONE a 30000 ms length and no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Captures the player the service creates, the test's only handle on it.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		ServiceController<AlarmToneService> tone =
				Robolectric.buildService(AlarmToneService.class, toneIntent).create().startCommand(0, 1);
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Repeat index 0 makes the pattern loop from its start until cancelled.
		assertEquals(0, shadowOf(vibrator).getRepeat());

		click(alert, R.id.btnDismiss);
		assertTrue(alert.isFinishing());
		// Dismiss stops the tone service by the action that started it; destroying the service
		// leaves the player in END and stops vibration.
		assertEquals(Alarms.ALARM_ALERT_ACTION, shadowOf(app).getNextStoppedService().getAction());
		tone.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	/** Job 12: Snooze re-arms in ten minutes with a notification; tapping it cancels the snooze. */
	@Test
	public void snoozeNotificationTapCancelsTheSnooze() {
		Calendar at = hoursFromNow(3);
		long memoId = insertMemo("Gym", AlarmUtil.WEEKLY, at, AlarmUtil.VIBRATE, AlarmUtil.ON);
		// Discards whatever alarm opening the alert scheduled, so the next one read is the snooze.
		Activity alert = Robolectric.buildActivity(AlarmAlertDialog.class, alertIntent(memoId)).setup().get();
		alarms.getNextScheduledAlarm();

		long before = System.currentTimeMillis();
		click(alert, R.id.btnSnooze);
		assertEquals(1, AlarmUtil.getSnoozeCount(app, memoId));
		ShadowAlarmManager.ScheduledAlarm snooze = alarms.getNextScheduledAlarm();
		long delay = snooze.triggerAtTime - before;
		// Ten minutes: the trigger falls 10 to 11 minutes after the time read before the click.
		assertTrue(delay >= 10 * 60 * 1000 && delay < 11 * 60 * 1000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the memo id cast to int.
		Notification notification = shadowOf(nm).getNotification((int) memoId);
		assertNotNull(notification);

		// Its content intent clears the count and leaves one alarm, back at the memo's own time
		// with mode ON.
		send(notification.contentIntent);
		assertEquals(0, AlarmUtil.getSnoozeCount(app, memoId));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(at.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(AlarmUtil.ON, alarmMode(memoId));
	}

	/** Snooze is offered three times; the fourth alert offers only Dismiss, which clears the count. */
	@Test
	public void snoozeIsOfferedAtMostThreeTimes() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		long memoId = insertMemo("Pills", AlarmUtil.WEEKLY, at, AlarmUtil.VIBRATE, AlarmUtil.ON);
		// Each of three alerts offers Snooze and raises the count to 1, 2 and 3.
		for (int i = 1; i <= 3; i++) {
			Activity alert = Robolectric.buildActivity(AlarmAlertDialog.class, alertIntent(memoId)).setup().get();
			click(alert, R.id.btnSnooze);
			assertEquals(i, AlarmUtil.getSnoozeCount(app, memoId));
		}
		Activity fourth = Robolectric.buildActivity(AlarmAlertDialog.class, alertIntent(memoId)).setup().get();
		// At a count of 3 Snooze is hidden; Dismiss resets the count, so the next alert shows it
		// again.
		assertEquals(View.GONE, fourth.findViewById(R.id.btnSnooze).getVisibility());
		click(fourth, R.id.btnDismiss);
		Activity next = Robolectric.buildActivity(AlarmAlertDialog.class, alertIntent(memoId)).setup().get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.btnSnooze).getVisibility());
	}

	/** Job 12: an alarm whose memo can no longer be read ends in AlarmErrorDialog, which OK closes. */
	@Test
	public void unreadableAlarmOpensTheErrorDialog() {
		// This test inserts no rows, so id 99 matches no memo; the receiver still starts the alert
		// activity.
		app.sendBroadcast(new Intent(Alarms.ALARM_ALERT_ACTION).putExtra(AlarmUtil.MEMO_ID, 99L));
		shadowOf(Looper.getMainLooper()).idle();
		Activity alert = Robolectric.buildActivity(AlarmAlertDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The alert finishes itself at once and starts AlarmErrorDialog.
		assertTrue(alert.isFinishing());

		Intent error = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmErrorDialog.class.getName(), error.getComponent().getClassName());
		Activity dialogActivity = Robolectric.buildActivity(AlarmErrorDialog.class, error).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alarm_error_setting), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogActivity.isFinishing());
		// Closing the error leaves nothing scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** Job 13: after boot the alarms that are on are held again; a past one is turned off. */
	@Test
	public void bootRegistersAlarmsAgainAndTurnsOffPastOnes() {
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 1);
		later.set(Calendar.SECOND, 0);
		later.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		long weekly = insertMemo("Weekly", AlarmUtil.WEEKLY, later, AlarmUtil.RINGTONE, AlarmUtil.ON);
		long past = insertMemo("Past", AlarmUtil.ONCE, yesterday, AlarmUtil.RINGTONE, AlarmUtil.ON);
		insertMemo("Off", AlarmUtil.WEEKLY, later, AlarmUtil.RINGTONE, AlarmUtil.OFF);

		// The looper run lets the boot receiver finish before the checks.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowAlarmManager.ScheduledAlarm> held = alarms.getScheduledAlarms();
		// Only the weekly ON memo is scheduled, at its own time and carrying its id; the past
		// one-time memo is turned OFF, and the OFF memo stays unscheduled.
		assertEquals(1, held.size());
		assertEquals(later.getTimeInMillis(), held.get(0).triggerAtTime);
		assertEquals(weekly, shadowOf(held.get(0).operation).getSavedIntent().getLongExtra(AlarmUtil.MEMO_ID, -1));
		assertEquals(AlarmUtil.ON, alarmMode(weekly));
		assertEquals(AlarmUtil.OFF, alarmMode(past));
	}

	/**
	 * alarm_info holds the packed value AlarmInfo builds from time, repeat and ringtone type; no
	 * group_id is set.
	 */
	private long insertMemo(String title, int repeat, Calendar at, int ringtoneType, int mode) {
		AlarmInfo info = new AlarmInfo();
		info.setAlarmInfo(at.getTimeInMillis());
		info.setRepeat(repeat);
		info.setRingtoneType(ringtoneType);
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", "Body of " + title);
		values.put("photo_byte", "noProfile");
		values.put("created_date", System.currentTimeMillis());
		values.put("alarm_mode", mode);
		values.put("alarm_info", info.getAlarmInfo());
		values.put("alarm_ringtone_uri_string", TONE);
		return ContentUris.parseId(app.getContentResolver().insert(StoryMemo.MemoColumns.CONTENT_URI, values));
	}

	/**
	 * If the memo row is missing, moveToFirst returns false and getInt throws.
	 */
	private int alarmMode(long memoId) {
		Cursor c = app.getContentResolver().query(StoryMemo.MemoColumns.CONTENT_URI,
				new String[] { "alarm_mode" }, "_id=?", new String[] { String.valueOf(memoId) }, null);
		c.moveToFirst();
		int mode = c.getInt(0);
		c.close();
		return mode;
	}

	private Intent alertIntent(long memoId) {
		return new Intent(app, AlarmAlertDialog.class).putExtra(AlarmUtil.MEMO_ID, memoId);
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/**
	 * A cancelled intent fails the test; the looper run then finishes what the intent started.
	 */
	private static void send(android.app.PendingIntent pendingIntent) {
		try {
			pendingIntent.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
