package com.ixralin.storymemo.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the alarm jobs rest on: the next trigger day and the stored alarm text.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

	/** 2030-01-16 is a Wednesday. */
	private static Calendar wednesday() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2030, Calendar.JANUARY, 16, 7, 30);
		return calendar;
	}

	private static int dayOfMonthAfter(int daysOfWeek, boolean past) {
		Calendar calendar = wednesday();
		AlarmUtil.getTriggerAtTime(calendar, Calendar.WEDNESDAY, daysOfWeek, past);
		assertEquals(7, calendar.get(Calendar.HOUR_OF_DAY));
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void triggerMovesToTheNextChosenWeekday() {
		// scan from today: Friday is the first chosen day
		assertEquals(18, dayOfMonthAfter(AlarmUtil.MON | AlarmUtil.FRI, false));
		// today still counts while its time is ahead
		assertEquals(16, dayOfMonthAfter(AlarmUtil.WED, false));
		// time passed: the same weekday next week
		assertEquals(23, dayOfMonthAfter(AlarmUtil.WED, true));
		// time passed: Monday comes before next Wednesday
		assertEquals(21, dayOfMonthAfter(AlarmUtil.MON | AlarmUtil.WED, true));
		// no day chosen: one day back, so the caller sees a past time and cancels
		assertEquals(15, dayOfMonthAfter(0, false));
		assertEquals(15, dayOfMonthAfter(0, true));
	}

	@Test
	public void alarmInfoTextReadsBackAsWritten() {
		AlarmInfo info = new AlarmInfo();
		info.setAlarmInfo(wednesday().getTimeInMillis());
		assertArrayEquals(new int[] { 7, 30, AlarmUtil.ONCE, AlarmUtil.WED, AlarmUtil.RINGTONE, 2030, Calendar.JANUARY, 16 },
				info.getAlarmInfoForIntent());

		info.setAlarmInfo(new int[] { 19, 5, AlarmUtil.WEEKLY, AlarmUtil.MON | AlarmUtil.FRI, 3, 2030, 11, 31 });
		AlarmInfo read = new AlarmInfo();
		read.setAlarmInfo(info.getAlarmInfo());
		assertArrayEquals(info.getAlarmInfoForIntent(), read.getAlarmInfoForIntent());

		// the older five-field text has no date: today's is used
		read.setAlarmInfo("19,5,1,34,2");
		Calendar today = Calendar.getInstance();
		assertArrayEquals(new int[] { 19, 5, 1, 34, 2, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) },
				read.getAlarmInfoForIntent());
	}
}
