/*
 * Schedules, snoozes and cancels memo alarms through AlarmManager. Each memo's alarm is a
 * broadcast PendingIntent with ALARM_ALERT_ACTION and request code (int) memoId. Every method here
 * that sets or cancels an alarm builds that same identity, so a later set or cancel replaces an
 * earlier one. Trigger times come from the memo's comma-separated alarm info, read through the
 * content provider and turned into a Calendar. Weekly alarms are then moved forward by
 * AlarmUtil.getTriggerAtTime. registerAllAlarms also switches off memos whose alarm time has
 * already passed.
 */
package com.ixralin.storymemo.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import java.util.ArrayList;
import java.util.Calendar;

public class Alarms {
	// modes for setNextAlert
    public static final boolean ALARM_DISABLED    = false;
    public static final boolean ALARM_ENABLED     = true;

    public static final String ALARM_ALERT_ACTION = "com.ixralin.storymemo.alarm.ALARM_ALERT";
    /**
     * Action of the notification-tap broadcast that AlarmReceiver turns back into the regular
     * alarm.
     */
    public static final String ALARM_CANCEL_SNOOZE = "com.ixralin.storymemo.alarm.CANCEL_SNOOZE";

    public static final String ALARM_ALERT_SILENT = "silent";
	
    public static final String INTENT_RINGTONE_TYPE = "intent.ringtone.type";
    public static final String INTENT_RINGTONE_URI  = "intent.ringtone.uri";
	
    /**
     * Becomes 600,000 ms in enableSnoozeAlert.
     */
    private static final int SNOOZE_MINUTES = 10;
    
    public static void setNextAlert( Context context, long memoId, boolean alarmMode ) 
    {
    	if ( alarmMode ) {
    		enableAlert( context, memoId );
        } else {
            disableAlert( context, memoId );
        }
    }
    	
	/**
	 * Reads the memo's alarm info and works out the next trigger time. It sets the alarm, or
	 * cancels it when that time has already passed. Any parsing error cancels it and opens
	 * AlarmErrorDialog.
	 */
	private static void enableAlert( Context context, long memoId ) 
	{
		Log.v("** enableAlert Memo Id [" + memoId + "]");			 
        
		AlarmManager	am   = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		Intent          intent = new Intent( ALARM_ALERT_ACTION );
		PendingIntent   sender = null;
		
        ContentResolver cr = null;
        Cursor          cursorMemo = null;
        boolean         bDataMemo = false;

		String selectionMemo = "_id=" + memoId;
    	String memoAlarmInfo = "";
    	
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this identity, so the memo id
		// extra is the current one.
		sender = PendingIntent.getBroadcast( context, (int) memoId, intent.putExtra( AlarmUtil.MEMO_ID, memoId ), PendingIntent.FLAG_CANCEL_CURRENT );
		cr = context.getContentResolver();
        // Selects the memo by id; only the alarm_info column is used here.
        cursorMemo = cr.query(StoryMemo.MemoColumns.CONTENT_URI, AlarmUtil.MEMO_PROJECTION, selectionMemo, null, "modified DESC");
    
        /////////////////////////////////////////////////////////////////////////////////////////////////
        // AlarmInfo 
        /////////////////////////////////////////////////////////////////////////////////////////////////
        if ( null != cursorMemo ) {
        	bDataMemo = cursorMemo.moveToFirst();
        }

        if ( bDataMemo ) {
        	// memoAlarmInfo stays empty when no memo row is found.
        	memoAlarmInfo = cursorMemo.getString( AlarmUtil.COL_INDEX_ALARM_INFO );
        }
        cursorMemo.close();

        String regularExpression = ",";
        // An empty info string splits into one empty field, so Integer.valueOf below throws and
        // the catch block cancels the alarm.
        String[] values = memoAlarmInfo.split( regularExpression );
        
        /////////////////////////////////////////////////////////////////////////////////////////////////
        // Parsing AlarmInfo Value
        // memoAlarmInfo = "h,m,r,dow,rt,y,m,d";
        // String => Iteger
        //  h:hour, m:minutes, r:repeat, dow:day of week, rt:ringtone type, y:year, m:month, d:day
        ///////////////////////////////////////////////////////////////////////////////////////////////// 
    	int hourOfDay, minute, daysOfWeek, repeat, year, month, day;
        try {
            // The first four fields are needed in both the five-field and the eight-field form; a
            // shorter string throws an index exception that the catch block handles.
            hourOfDay  = Integer.valueOf( values[ AlarmUtil.INDEX_HOUR_OF_DAY   ] );
            minute     = Integer.valueOf( values[ AlarmUtil.INDEX_MINUTES       ] );
            repeat     = Integer.valueOf( values[ AlarmUtil.INDEX_REPEAT        ] );
            daysOfWeek = Integer.valueOf( values[ AlarmUtil.INDEX_DAYS_OF_WEEK  ] );

            // no date stored: use today
            if ( values.length != AlarmUtil.INDEX_MAX ) {
                // Any length other than INDEX_MAX, such as the five-field form, uses today's date
                // for a once alarm.
                Calendar calendar = Calendar.getInstance();
                year  = calendar.get( Calendar.YEAR );
                month = calendar.get( Calendar.MONTH );
                day   = calendar.get( Calendar.DATE );
            } else {
                year  = Integer.valueOf( values[ AlarmUtil.INDEX_YEAR          ] );
                month = Integer.valueOf( values[ AlarmUtil.INDEX_MONTH_OF_YEAR ] );
                day   = Integer.valueOf( values[ AlarmUtil.INDEX_DAY_OF_MONTH  ] );
            }
        	 
            /////////////////////////////////////////////////////////////////////////////////////////////////
            // Start Set Alarm Time
            // and CHECK Time which User Setting 
            ////////////////////////////////////////////////////////////////////////////////////////////////       
            Calendar calendar = Calendar.getInstance();
            // Today at the alarm's hour and minute, with seconds and milliseconds cleared so the
            // trigger lands on the exact minute.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Sunday is 1 through Saturday 7, the form getTriggerAtTime expects.
            int today = calendar.get( Calendar.DAY_OF_WEEK );
            	
            long nowTime = System.currentTimeMillis();
            long triggerAtTime = calendar.getTimeInMillis();
            // Compared on today's date, before any date change, so the weekly scan knows whether
            // today still counts.
            boolean isPastAlarmTime = AlarmUtil.isPastAlarmTime( nowTime, triggerAtTime );
            
            if ( repeat == AlarmUtil.ONCE ) {
				// Replaces only the date; the hour and minute set above stay. The month value goes
				// to Calendar as stored, where January is 0.
				calendar.set( year, month, day );
				triggerAtTime = calendar.getTimeInMillis();
			} else {
				triggerAtTime = AlarmUtil.getTriggerAtTime( calendar, today, daysOfWeek, isPastAlarmTime );
			}

            /////////////////////////////////////////////////////////////////////////////////////////////////
            // Check Setting Alarm Time
            ////////////////////////////////////////////////////////////////////////////////////////////////       
			if ( AlarmUtil.isPastAlarmTime( nowTime, triggerAtTime ) ) {
				Log.e("am.cancel");
				am.cancel( sender );
			} else {	
				Log.e("am.set");
				// RTC_WAKEUP uses wall-clock time and wakes the device; setting with an equal
				// PendingIntent replaces the memo's previous alarm.
				am.set( AlarmManager.RTC_WAKEUP, triggerAtTime, sender );
			}

			// Formatted only for the log lines below.
			String txtAlarmTime = AlarmUtil.getDateTimeFormat( triggerAtTime );
			String txtNowTime = AlarmUtil.getDateTimeFormat( nowTime );
			
			Log.v( "AlarmTime [" + txtAlarmTime + "]" );
			Log.v( "Now__Time [" + txtNowTime   + "]" );
        } catch (Exception e) {
        	// Reached on any parse or query failure; cancelling keeps no earlier trigger for this
        	// memo registered.
        	Log.e("Exception :: am.cancel");
			am.cancel( sender );
        	e.printStackTrace();
        	context.startActivity( new Intent( context, AlarmErrorDialog.class )
        					      .addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
        }
	}

	/**
	 * Replaces the memo's alarm with a single trigger SNOOZE_MINUTES from now. It also posts an
	 * ongoing notification whose tap broadcasts ALARM_CANCEL_SNOOZE. It neither reads the memo nor
	 * changes the snooze count.
	 */
	public static void enableSnoozeAlert( Context context, long memoId ) 
	{
		Log.v("** enableAlert Memo Id [" + memoId + "]");			
		
		AlarmManager	am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		Intent          intent = new Intent( ALARM_ALERT_ACTION );
		PendingIntent   sender = null;
		
        /////////////////////////////////////////////////////////////////////////////////////////////////
        // AlarmManager.set
        ////////////////////////////////////////////////////////////////////////////////////////////////
		sender = PendingIntent.getBroadcast( context, (int) memoId, intent.putExtra( AlarmUtil.MEMO_ID, memoId ), PendingIntent.FLAG_CANCEL_CURRENT );

        /////////////////////////////////////////////////////////////////////////////////////////////////
        // Snooze time: now + SNOOZE_MINUTES
        ////////////////////////////////////////////////////////////////////////////////////////////////       
        Calendar calendar = Calendar.getInstance();
        long lSnoozeTime = calendar.getTimeInMillis();
        // 10 * 60 * 1000 = 600,000 ms; e.g. a snooze at 7:00:30 fires at 7:10:30, with seconds
        // kept.
        lSnoozeTime += (1000 * 60 * SNOOZE_MINUTES);        
        
        calendar.setTimeInMillis( lSnoozeTime );
        // Read only for the log text; the trigger comes from the calendar reading above.
        long nowTime       = System.currentTimeMillis();
        long triggerAtTime = calendar.getTimeInMillis();
        am.set( AlarmManager.RTC_WAKEUP, triggerAtTime, sender );
        String txtAlarmTime = AlarmUtil.getDateTimeFormat( triggerAtTime );
		String txtNowTime = AlarmUtil.getDateTimeFormat( nowTime );
        
        /////////////////////////////////////////////////////////////////////////////////////////////////
        // Notify the Snooze 
        ////////////////////////////////////////////////////////////////////////////////////////////////       
        Intent cancelSnooze = new Intent( context, AlarmReceiver.class );
        // An explicit component plus this action send the tap to AlarmReceiver's cancel-snooze
        // branch, together with the memo id.
        cancelSnooze.setAction( ALARM_CANCEL_SNOOZE );
        cancelSnooze.putExtra( AlarmUtil.MEMO_ID, memoId );

        // Shares the request code with the alarm sender but differs in action and component, so
        // the two PendingIntents stay separate. Flags 0 reuse an existing matching one without
        // updating its extras.
        PendingIntent broadcast = PendingIntent.getBroadcast( context, (int) memoId, cancelSnooze, 0 );
        String label = context.getResources().getString( R.string.alarm_notify_snooze_label );

        NotificationManager nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // 0 is passed as the event time.
        Notification n = new Notification( R.drawable.alarm_notification_icon, label, 0 );
        
        // The message shows the snooze trigger time as "hh:mm aa" from calendar, which now holds
        // that time.
        n.setLatestEventInfo( context, label,
                              context.getResources().getString( R.string.alarm_notify_snooze_message, 
                              (String) DateFormat.format( "hh:mm aa", calendar ) ), 
                              broadcast );
        // Ongoing keeps it from being cleared with other notifications; auto cancel removes it
        // when tapped.
        n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        // Uses the memo id as the notification id, so snoozing the same memo again replaces its
        // notification.
        nm.notify( (int) memoId, n );
        
		Log.v( "AlarmTime [" + txtAlarmTime + "]" );
		Log.v( "Now__Time [" + txtNowTime   + "]" );
    }
	
    /**
     * Cancels the alarm of the memo in the AlarmManager.
     */
    private static void disableAlert( Context context, long memoId ) {

    	Log.v("** disableAlert Memo Id [" + memoId + "]");			

		AlarmManager	am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		PendingIntent   sender = null;
		
        // No memo id extra is needed. Extras are not part of PendingIntent matching, so the action
        // and request code alone find the alarm set by enableAlert or enableSnoozeAlert.
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        
        /////////////////////////////////////////////////////////////////////////////////////////////////
        // AlarnManager.cancel
        ////////////////////////////////////////////////////////////////////////////////////////////////
		sender = PendingIntent.getBroadcast( context, (int) memoId, intent, PendingIntent.FLAG_CANCEL_CURRENT );
        am.cancel( sender );    
    }
    
    /**
     * Sets an alarm for each memo whose alarm_mode is ON, with the same time calculation as
     * enableAlert. It then writes alarm_mode OFF for every memo whose computed time has already
     * passed. The fields are read through AlarmInfo instead of splitting the string here.
     */
    public static void registerAllAlarms( Context context )
    {
    	Log.v("registerAllAlarms()");
    	long memoId;
    	AlarmInfo alarmInfo;
    	
		// Ids of memos whose alarm time has passed, kept as strings for the selection arguments.
		ArrayList<String> list = new ArrayList<String>();
		AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		PendingIntent   sender  = null;
		// One AlarmInfo is reused and refilled by setAlarmInfo for each row.
		alarmInfo  = new AlarmInfo();
		
    	// Use the ContentResolver for a look at alarms
    	String[] projection = {
    		"_id",
    		"alarm_info"
    	};
    	
    	// The query below matches alarm_mode=2, the value of AlarmUtil.ON.
    	ContentResolver cr = context.getContentResolver();
    	// memos whose alarm mode is ON
    	Cursor curs = cr.query(StoryMemo.MemoColumns.CONTENT_URI, projection, "alarm_mode=2", null, "modified DESC" );
    	
    	if ( curs != null ) {
    		
            if ( curs.moveToFirst() ) {
        		if ( curs.getCount() > 0 ) {

        			int idxMemoId = -1;
        			int idxAlarmInfo = -1;
        			
        			do {

            			idxMemoId = curs.getColumnIndex( "_id" );
            			idxAlarmInfo = curs.getColumnIndex( "alarm_info" );
            			
            			memoId = curs.getLong( idxMemoId );
    					// Built for each memo with FLAG_CANCEL_CURRENT, as in enableAlert.
    					sender   = PendingIntent.getBroadcast( context, (int) memoId, new Intent( ALARM_ALERT_ACTION ).putExtra( AlarmUtil.MEMO_ID, memoId ), PendingIntent.FLAG_CANCEL_CURRENT );
    					
        				alarmInfo.setAlarmInfo( curs.getString( idxAlarmInfo ));
        				
        	        	int hourOfDay  = alarmInfo.getHourOfDay();
        	        	int minute     = alarmInfo.getMinute();
        	            int daysOfWeek = alarmInfo.getDaysOfWeek();
        	            int repeat     = alarmInfo.getRepeat();
        	            int year       = alarmInfo.getYear();
        	            int month      = alarmInfo.getMonth();
        	            int day        = alarmInfo.getDay();
        	               
        	            Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        int today = calendar.get( Calendar.DAY_OF_WEEK );
                            
                        long nowTime = System.currentTimeMillis();
                        long triggerAtTime = calendar.getTimeInMillis();
                        boolean isPastAlarmTime = AlarmUtil.isPastAlarmTime( nowTime, triggerAtTime );
                        
                        // Same split between once and weekly alarms as in enableAlert.
                        if ( repeat == AlarmUtil.ONCE ) {
            				calendar.set( year, month, day );
            				triggerAtTime = calendar.getTimeInMillis();
            			} else {
            				triggerAtTime = AlarmUtil.getTriggerAtTime( calendar, today, daysOfWeek, isPastAlarmTime );
            			}
			            
			            // Future times are scheduled; past ones are only collected for the update
			            // below and are not passed to am.cancel.
			            if ( ! AlarmUtil.isPastAlarmTime( nowTime, triggerAtTime ) ) {
			            	Log.e("boot : am.set memoId [" + memoId + "]");
		            		am.set( AlarmManager.RTC_WAKEUP, triggerAtTime, sender );	// entry each alarm
		            		
			            } else {
	            			Log.e("boot : am.cancel [" + memoId + "]");
	            			list.add( Long.toString( memoId ) );
			            }
	            		
	            		String txtAlarmTime = AlarmUtil.getDateTimeFormat( triggerAtTime );
	            		String txtNowTime   = AlarmUtil.getDateTimeFormat( nowTime );

            			Log.v( "AlarmTime [" + txtAlarmTime + "]" );
            			Log.v( "Now__Time [" + txtNowTime   + "]" );
        			} while( curs.moveToNext() );
    			}
            }
    		curs.close();
    	}
    	
    	int len = list.size();
    	Log.v("len [" + len + "]");
    	
    	// turn off the alarms whose time has passed
    	if ( len > 0 ) {
    		String[] selectionArgs = new String[len];
    		
    		list.toArray( selectionArgs );
    		
    		for( String id : selectionArgs ) {
    			Log.v("selectionArgs[" + id +"]");
    		}
    		
    		// For three ids this builds "_id LIKE ? OR _id LIKE ? OR _id LIKE ?", one placeholder
    		// per entry in selectionArgs.
    		StringBuilder selectionBuilder = new StringBuilder();
    		for ( int i = 0; i < len; i++ ) {
    			if ( (len-1) != i ) {
    				selectionBuilder.append( "_id LIKE ? OR ");
    			} else {
    				selectionBuilder.append( "_id LIKE ?");
    			}
    		}
    		
    		String selection = selectionBuilder.toString();

    		ContentValues values = new ContentValues();
        	// AlarmUtil.OFF is 1, so these memos drop out of the alarm_mode=2 query on the next
        	// call.
        	values.put( "alarm_mode", Integer.valueOf( AlarmUtil.OFF ) );
        	cr.update( StoryMemo.MemoColumns.CONTENT_URI, values, selection, selectionArgs);
    	}
    }
    
}
