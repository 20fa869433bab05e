/*
 * Holds one memo's alarm settings: time, date, repeat, weekday bitmask, ringtone type and URI,
 * plus a mode and a saved flag. The settings can be filled from a timestamp, a comma-separated
 * text or an int array, and read back as that text or array. The text and array share the order
 * hour, minute, repeat, daysOfWeek, ringtoneType, year, month, day. The ringtone URI, mode and
 * saved flag belong to neither form.
 */
package com.ixralin.storymemo.alarm;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.Calendar;

public class AlarmInfo {	
    
	/**
	 * Starts false in the constructor and changes only through setSaved.
	 */
	private boolean bSaved;
	private int AlarmMode;
	/*Time Info*/
	private int HourOfDay;
	private int Minute;
	private int Year;
	/**
	 * Zero-based, as Calendar.MONTH returns it, when filled from a timestamp or from today's date.
	 */
	private int MonthOfYear;
	private int DayOfMonth;
	/*Repeat Info*/
	private int Repeat;
	/**
	 * Bitmask with one bit per weekday; when set from a timestamp, bit 0 is Sunday.
	 */
	private int DaysOfWeek;
	/*Ringtone Info*/
	private int RingtoneType;
	private String RingtoneUriString;

	public AlarmInfo(){
		bSaved=false;
	}

	public void setSaved(boolean value){
		bSaved=value;
	}
	
	public boolean isSaved(){
		return bSaved;
	}
	
	public void setAlarmMode(int mode) {
		AlarmMode=mode;
	}
	
	public int getAlarmMode() {
		return AlarmMode; 
	}
	
	public void setTime(int hourOfDay, int minute){
		HourOfDay=hourOfDay;
		Minute=minute;
	}
	
	public int getHourOfDay(){
		return HourOfDay;
	}
	
	public int getMinute(){
		return Minute;
	}
	
	public int getYear(){
		return this.Year;
	}
	
	public int getMonth(){
		return this.MonthOfYear;
	}
	
	public int getDay(){
		return this.DayOfMonth;
	}
	
	public void setRepeat(int repeat){
		Repeat = repeat;
	}
	
	public int getRepeat(){
		return Repeat;
	}
	
	public void setDaysOfWeek(int daysOfWeek){
		DaysOfWeek = daysOfWeek;
	}
	
	public int getDaysOfWeek(){
		return DaysOfWeek;
	}

	public void setRingtoneType(int ringtoneType){
		RingtoneType = ringtoneType;
	}

	public int getRingtoneType(){
		return RingtoneType;
	}
	
	public void initAlarmRingtoneUriString( Context context)
	{
		int type = RingtoneManager.TYPE_RINGTONE;
		//Default Ringtone, "silent" when there is none
		Uri uri = RingtoneManager.getDefaultUri(type) ;
		// Falls back to the text "silent" when the platform returns no default ringtone URI.
		String value = (uri != null)? uri.toString() : "silent";
		setAlarmRingtoneUriString(value);
		
		return;
	}

	public void setAlarmRingtoneUriString(String value)
	{
		RingtoneUriString = value;
	}

	public String getAlarmRingtoneUriString()
	{
		return RingtoneUriString;
	}


	/*
	 * Setting alarm info from the given time
	 */
	public void setAlarmInfo(long currentTimeFromWriteEdit) {

		// Repeat is not touched here, so it keeps whatever value it had before.
		final Calendar alarmTime = Calendar.getInstance();
		alarmTime.setTimeInMillis(currentTimeFromWriteEdit);
		
		HourOfDay = alarmTime.get(Calendar.HOUR_OF_DAY);
		Minute = alarmTime.get(Calendar.MINUTE);
		
		final int day = alarmTime.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7, so Tuesday (3) gives 1<<2 = 4.
		DaysOfWeek = 1<<(day-1);
		Year = alarmTime.get(Calendar.YEAR);
		MonthOfYear = alarmTime.get(Calendar.MONTH);
		DayOfMonth = alarmTime.get(Calendar.DAY_OF_MONTH);
		
		//Original Phone Ringtone
		RingtoneType = AlarmUtil.RINGTONE;
	}
	
	/*
	 * Setting alarm info from the stored text
	 */
	public void setAlarmInfo(String textAlarm) {

		//hour,minute,repeat,daysOfWeek,ringtoneType[,year,month,day]
		final String regularExpression = ",";
		// String.split drops trailing empty fields, so a short or truncated text makes the index
		// lookups below throw, and a non-numeric field throws NumberFormatException.
		final String[] values = textAlarm.split(regularExpression);
		final int len = values.length;
		
		//Time
		HourOfDay	= Integer.valueOf(values[AlarmUtil.INDEX_HOUR_OF_DAY]);
		Minute		= Integer.valueOf(values[AlarmUtil.INDEX_MINUTES]);
		//Repeat
		Repeat		= Integer.valueOf(values[AlarmUtil.INDEX_REPEAT]);
		DaysOfWeek  = Integer.valueOf(values[AlarmUtil.INDEX_DAYS_OF_WEEK]);
		//Ringtone
		RingtoneType= Integer.valueOf(values[AlarmUtil.INDEX_RINGTONE_TYPE]);
		
		//old format without date uses today
		if( len != AlarmUtil.INDEX_MAX)
		{
	        // Any field count other than AlarmUtil.INDEX_MAX takes the date from today's calendar
	        // instead of the text.
	        final Calendar alarmTime = Calendar.getInstance();
	        Year = alarmTime.get(Calendar.YEAR);
	        MonthOfYear = alarmTime.get(Calendar.MONTH);
	        DayOfMonth = alarmTime.get(Calendar.DAY_OF_MONTH);
		}
		else {
	        Year = Integer.valueOf(values[AlarmUtil.INDEX_YEAR]);
	        MonthOfYear = Integer.valueOf(values[AlarmUtil.INDEX_MONTH_OF_YEAR]);
	        DayOfMonth = Integer.valueOf(values[AlarmUtil.INDEX_DAY_OF_MONTH]);
		}
		
		return;
	}

	public String getAlarmInfo() {
		// Always writes all eight fields, so the result has the dated form; 7:30, repeat 0,
		// Tuesday mask 4 and type 1 start the text "7,30,0,4,1," followed by year, month index and
		// day.
		return new StringBuilder().append(HourOfDay).append(",").append(Minute).append(",")
		.append(Repeat).append(",").append(DaysOfWeek).append(",").append(RingtoneType).append(",")
		.append(Year).append(",").append(MonthOfYear).append(",").append(DayOfMonth).toString();
	}

	
	/**
	 * Expects at least eight entries in the order getAlarmInfoForIntent produces; a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setAlarmInfo(int[] values) {
		HourOfDay=values[0];
		Minute	= values[1];
		Repeat	= values[2];
		DaysOfWeek = values[3];
		RingtoneType = values[4];
		Year  = values[5];
		MonthOfYear=values[6];
		DayOfMonth=values[7];
	}

	public int[] getAlarmInfoForIntent() {
		// A new array is built on each call, so changing it leaves this object's fields as they
		// were.
		int[] values = {HourOfDay, Minute,
				Repeat,  DaysOfWeek,  RingtoneType,
				Year,  MonthOfYear,  DayOfMonth};
		
		return values;
	}
}
