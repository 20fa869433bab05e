/*
 * Maps an alarm mode value to the drawable used as the alarm icon, either directly on an in-app
 * ImageButton or by lookup in a table for app widgets of two sizes.
 */
package com.ixralin.storymemo.alarm;

import android.widget.ImageButton;

import com.ixralin.storymemo.R;

public class AlarmIcon {
     
	public static void setAlarmIcon( int icon, ImageButton imgBtn){
		int imgId;
		// OFF and ON pick their own drawables and any other value falls to the unset drawable; the
		// call after the switch sets the background in every case.
		switch(icon) 
		{
		case AlarmUtil.OFF:
			imgId = R.drawable.alarm_icon_off;
			break;
		case AlarmUtil.ON:
			imgId=R.drawable.alarm_icon_on;
			imgBtn.setBackgroundResource(R.drawable.alarm_icon_on);
			break;
		default: //None/UNSET
			imgId=R.drawable.alarm_icon_unset;
		}
		imgBtn.setBackgroundResource(imgId);
	}
	
	/**
	 * Rows run unset, off, on; column 0 holds the 1by1 widget drawable and column 1 the 2by2 one.
	 */
	public static final int[][] AlarmIconAppWidget = {
    	/*Unset*/{R.drawable.appwidget_alarm_icon_unset_1by1, R.drawable.appwidget_alarm_icon_unset_2by2 }, /* For 1by1, 2by2 */
    	{/*ALARM_OFF*/R.drawable.appwidget_alarm_icon_off_1by1, R.drawable.appwidget_alarm_icon_off_2by2 },/* For 1by1, 2by2 */
    	{/*ALARM_ON*/R.drawable.appwidget_alarm_icon_on_1by1, R.drawable.appwidget_alarm_icon_on_2by2 }/* For 1by1, 2by2 */
    };
}
