/*
 * Receives memo alarm broadcasts and picks a path by action. A cancel-snooze action reschedules
 * the memo's regular alarm and clears its snooze count. Any other action wakes the device and
 * opens an alert activity for the memo id in the intent. Whether the keyguard is showing decides
 * which alert activity opens.
 */
package com.ixralin.storymemo.alarm;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	if ( Alarms.ALARM_CANCEL_SNOOZE.equals( intent.getAction() ) ) {

    		/////////////////////////////////////////////////////////////////////////////////////
    		// Snooze cancelled: set the memo's regular alarm again.
    		/////////////////////////////////////////////////////////////////////////////////////
    		
    	    long memoId = intent.getLongExtra( AlarmUtil.MEMO_ID, -1 );
    		// -1 means the extra was absent, and then nothing is rescheduled.
    		if ( memoId != -1 ) {
    			Alarms.setNextAlert( context, memoId, Alarms.ALARM_ENABLED );
    			// Clearing the count after rescheduling lets the next snooze sequence start from
    			// 0.
    			AlarmUtil.removeSnoozeCount(context, memoId );
    		}
    	} else {
    		/////////////////////////////////////////////////////////////////////////////////////////////////
    		// Show the alert for the memo
    		/////////////////////////////////////////////////////////////////////////////////////////////////
    		long memoId = 0;
    		// A missing extra leaves memo id 0 in the alert intent.
    		memoId = intent.getLongExtra( AlarmUtil.MEMO_ID, memoId );
    		
    		// Taken before any activity launch, so it is already held while the alert starts up.
    		AlarmAlertWakeLock.acquireCpuWakeLock( context );
    		
    		/////////////////////////////////////////////////////////////////////////////////////////////////
    		// Collapse the panel since we're going to try to pop up a custom alert dialog.
    		/////////////////////////////////////////////////////////////////////////////////////////////////
    		Intent closeDialogs = new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS );
            context.sendBroadcast( closeDialogs );
    		
            
            /////////////////////////////////////////////////////////////////////////////////////////////////
            // Full screen alert while the keyguard is shown, a dialog otherwise
            /////////////////////////////////////////////////////////////////////////////////////////////////
            KeyguardManager km = (KeyguardManager) context.getSystemService( Context.KEYGUARD_SERVICE );
            // True while the lock screen is up, where a dialog over another app could not be
            // shown.
            boolean keyguardShown = km.inKeyguardRestrictedInputMode();     
            Intent playAlarm = new Intent(context, (keyguardShown) ? AlarmAlertFullScreen.class : AlarmAlertDialog.class);
            // Needed because a receiver's context is not an Activity.
            playAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playAlarm.putExtra( AlarmUtil.MEMO_ID, memoId );

            try {
                // Request code 0 with FLAG_ONE_SHOT; send() launches the activity at once, and a
                // failed send shows the exception text as a toast.
                PendingIntent.getActivity(context, 0, playAlarm, PendingIntent.FLAG_ONE_SHOT).send();
            } catch (Exception e) {
            	Toast.makeText( context, e.toString(), Toast.LENGTH_LONG).show();
            }
    	}
    }
}
