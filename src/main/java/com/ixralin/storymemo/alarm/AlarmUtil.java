/*
 * Shared constants and helpers for memo alarms. They cover the memo column layout, the positions
 * of fields in the comma-separated alarm info, weekday bit flags and repeat modes. They also
 * compute the next weekly trigger time and keep per-memo snooze counts in SharedPreferences.
 * Alarms and AlarmReceiver use these to schedule and reset alarms.
 */
package com.ixralin.storymemo.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.sql.Date;
import java.util.Calendar;

public class AlarmUtil {
	/***********************************************************************************************
	/*  
	/*                                    Alarm Util Method
	/*
	/***********************************************************************************************/ 	
	public static final String ALARM_MODE           = "AlarmMode";
	public static final String ALARM_RINGTONE_URI_STRING = "AlarmRingtoneUriString";
	public static final String ALARM_INFO              = "AlarmInfomation";
	
	/**
	 * The order must match the COL_INDEX_* constants below, which serve as cursor column
	 * positions.
	 */
	public static final String[] MEMO_PROJECTION = new String [] { 
		"title", "body", "photo_byte", "created_date", "alarm_info", "alarm_ringtone_uri_string"  
	};

	public static final int COL_INDEX_TITLE       		= 0;
	public static final int COL_INDEX_BODY        		= 1;
	public static final int COL_INDEX_IMAGE	      		= 2;
	public static final int COL_INDEX_DATE        		= 3;
	public static final int COL_INDEX_ALARM_INFO  		= 4;	// state, each alarm set value
	public static final int COL_INDEX_RINGTONE_URI      = 5;	// state, ringtone(Music) uri

	/**
	 * Name of the SharedPreferences file; its keys are memo ids as decimal strings.
	 */
	public static final String PREF_ALARM_SNOOZE_COUNT = "pref_alarm_snooze_count";
	
	/**
	 * Field count of a full alarm info string that carries a once-alarm date; shorter strings
	 * carry no date.
	 */
	public static final int INDEX_MAX = 8;
	
	public static boolean isPastAlarmTime( long now, long alarm )
	{
		// Strictly later: a trigger equal to now does not count as past.
		return  ( now > alarm ) ? true : false;
	}
	
	public static String getDateTimeFormat( long time ) {
		java.util.Date dDate = new Date(time);
		return DateFormat.format( " yyyy.MM.dd [h:mm:ss] aa E ", dDate).toString();
	}
    
    
    public static void getNextDay() {
    	
    }
    
    /**
     * Tests bit day; e.g. daysOfWeek MON|FRI (34) gives true for day 1 and false for day 0.
     */
    private static boolean isSet( int daysOfWeek, int day ) 
	{
		return ( (( daysOfWeek ) & ( 1 << day )) > 0 ); 
	}
    
    public static final int INDEX_REPEAT         = 2;
    public static final int INDEX_DAYS_OF_WEEK   = 3;
	
	/**
	 * Moves calendar forward to the first selected weekday and returns its millis. today is
	 * Calendar.DAY_OF_WEEK (Sunday 1), and day % 7 turns it into a bit index where bit 0 is
	 * Sunday.
	 */
	public static long getTriggerAtTime( Calendar calendar, int today, int daysOfWeek, boolean isPastAlarmTime )
	{
		int addDay     = 0;
		int initValue  = 0;
		int limitValue = 0;
		int allUnCheck = 0;

		// The time has already passed today, so the scan starts at tomorrow's bit with one day
		// added. E.g. on Wednesday (4) with only MON set, bits 4, 5, 6 and 0 miss and bit 1 hits,
		// giving addDay 5, which lands on Monday.
		if ( isPastAlarmTime ) {
			addDay = 1;			
			initValue = today;	   
			limitValue = initValue + 7;
			allUnCheck = 8;
		} else {
			addDay = 0;
			// The time is still ahead, so today - 1 is today's own bit, and today itself can be
			// chosen with zero days added.
			initValue = ( today - 1 );
			limitValue = initValue + 7;
			allUnCheck = 7;
		}
		
		for ( int day = initValue; day < limitValue; day++ ) {
			if ( isSet( daysOfWeek, day % 7 ) ) break;
			addDay++;
		}
    
		// no day of the week is selected
		if ( allUnCheck == addDay ) addDay = -1;
	
		// With no bit set, addDay reaches allUnCheck after all 7 steps and becomes -1, so the date
		// moves one day back and callers see a past time.
		calendar.add( Calendar.DAY_OF_WEEK, addDay );
		return calendar.getTimeInMillis();
	}


	/**
	 * Once alarms keep the calendar as the caller set it; any other repeat value goes through the
	 * weekday scan.
	 */
	public static long getTriggerAtTime( Calendar calendar, int today, int daysOfWeek, int repeat, boolean isPastAlarmTime )
	{
		long triggerAtTime = 0;
		if ( repeat == ONCE ) {
			triggerAtTime = calendar.getTimeInMillis();
		} else {
			triggerAtTime = getTriggerAtTime( calendar, today, daysOfWeek, isPastAlarmTime );
		}
		return triggerAtTime;
	}

	
	/**
	 * Increments the stored snooze count of the memo.
	 */
	public static boolean setSnoozeCount( Context context, long memoId )
	{
		SharedPreferences pref = null;
		SharedPreferences.Editor prefEditor = null;
		long snoozeCount       = 0;

		pref = context.getSharedPreferences( PREF_ALARM_SNOOZE_COUNT, Context.MODE_PRIVATE );
		// A missing key reads as 0, so the first call stores 1.
		snoozeCount = pref.getLong( String.valueOf(memoId), 0);
		
		prefEditor = context.getSharedPreferences( PREF_ALARM_SNOOZE_COUNT, Context.MODE_PRIVATE ).edit();
		prefEditor.putLong( String.valueOf(memoId), snoozeCount + 1 );
		// commit() writes synchronously and returns whether the write succeeded.
		return prefEditor.commit();
	}
	
	
	/**
	 * Returns the stored snooze count of the memo.
	 */
	public static long getSnoozeCount( Context context, long memoId )
	{
		SharedPreferences pref = null;

		pref = context.getSharedPreferences( PREF_ALARM_SNOOZE_COUNT, Context.MODE_PRIVATE );
		return pref.getLong( String.valueOf(memoId), 0);
	}
	
	/**
	 * Removes the stored snooze count of the memo.
	 */
	public static boolean removeSnoozeCount( Context context, long memoId )
	{
		SharedPreferences.Editor prefEditor = context.getSharedPreferences( PREF_ALARM_SNOOZE_COUNT, Context.MODE_PRIVATE ).edit();
		prefEditor.remove(String.valueOf(memoId));
		return prefEditor.commit();
	}
	
	/**
	 * Columns for audio queries: media id and title.
	 */
	static final String[] AUDIO_PROJECTION = {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE
	};

	// ringtone types
    public static final int RINGTONE = 1;
    public static final int VIBRATE = 2;
    
    public static final int AREA_DAY = 1;
    public static final int AREA_RINGTONE = 2;

	public static final String MEMO_ID           = "memo_id";

	static final boolean DEBUG                   = false;
	public static final boolean VERSION_LITE = true;

	/**
	 * Stored in the memo alarm_mode column; Alarms queries alarm_mode=2 for active alarms and
	 * writes OFF for expired ones.
	 */
	public static final int ON = 2;
	public static final int OFF = 1;
	
	public static final int UNSET = 0;
	/**
	 * ONCE shares the value 0 with UNSET, so a repeat field of 0 is handled as a one-time alarm.
	 */
	public static final int ONCE = 0;
	public static final int WEEKLY = 1;
	
	/**
	 * Bit n matches Calendar.DAY_OF_WEEK n + 1, the mapping getTriggerAtTime relies on.
	 */
	public static final int SUN = 1 << 0;
	public static final int MON = 1 << 1;
	public static final int TUE = 1 << 2;
	public static final int WED = 1 << 3;
	public static final int THU = 1 << 4;
	public static final int FRI = 1 << 5;
	public static final int SAT = 1 << 6;

	
	// Minimal item alarm infomation.
	public static final int INDEX_MAX_5 = 5;		// access 0,1,2,3,4
	
	// Temp. alarm Info Detail item alarm infomation.
	public static final int INDEX_HOUR_OF_DAY     = 0;
	public static final int INDEX_MINUTES         = 1;
	public static final int INDEX_RINGTONE_TYPE   = 4;
		
	// date of a once alarm
	public static final int INDEX_YEAR            = 5;
	public static final int INDEX_MONTH_OF_YEAR   = 6;
	public static final int INDEX_DAY_OF_MONTH    = 7;

}
