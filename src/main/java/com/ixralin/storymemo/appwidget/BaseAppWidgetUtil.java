/*
 * Shared constants and static lookups for the home-screen memo widgets: broadcast actions and
 * extra keys, column lists for memo and widget queries, and mappings from a letter theme and
 * widget size to drawables, colors, layouts and icon gravity. The three table lookups catch any
 * exception, so an out-of-range theme or size falls back to the first theme's one-by-one resource
 * instead of failing. The chosen background size lives in one static field for the whole process,
 * and widget removal is requested by broadcasting memo ids.
 */
package com.ixralin.storymemo.appwidget;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.Gravity;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.alarm.AlarmIcon;

import java.sql.Date;

public class BaseAppWidgetUtil {
	final public static boolean AppWidgetDebugMode = false;
	
	public static final long InitAppWidgetGroupId = -1;

	final public static String AppWidgetUpdate = "com.ixralin.storymemo.appwidget.UPDATE";
	/**
	 * removeAppWidget sends this action as a literal string rather than through this constant, so
	 * the two must stay equal.
	 */
	final public static String AppWidgetDelete = "com.ixralin.storymemo.appwidget.DELETE";
	
	/**
	 * Extra key under which removeAppWidget stores the String array of memo ids.
	 */
	final public static String MemoIdsForAppWidget = "MemoIdsForAppWidget";
	final public static String UpdateFromAppWidget = "UpdateFromAppWidget";
	
	/**
	 * getGroupIdfromDB builds its cursor from this list and then finds group_id by name.
	 */
	public static final String[] MEMO_PROJECTION= new String[] { 
		"_id",
		"group_id",
		"title",
		"body",
		"created_date",
		"letter_theme",
		"alarm_mode",
	};
	
	public static final String[] APPWIDGET_PROJECTION = new String[] {
		"_id",
		"appwidget_id",
		"memo_id",
		"appwidget_bg_size",
	};
	
	//image size
	public static final int Size1by1 = 0;
	public static final int Size2by2 = 1;
	
	/**
	 * Holds Size1by1 or Size2by2 as plain static state, so the last setAppWidgetBgSize call
	 * applies to every caller.
	 */
	private  static int AppWidgetBgSize = Size1by1;
	
	public static int AppWidgetBgTheme = 0;
	
	public static void setAppWidgetBgSize(int type) {
		AppWidgetBgSize = type;
	}
	
	public static int getAppWidgetBgSize() {
		return AppWidgetBgSize;
	}
	
	/**
	 * Indexes the table by theme, then size; a negative or too-large index throws, the catch
	 * swallows it, and the theme-one 1x1 background is returned.
	 */
	public static int getAppWidgetBgScrId(int theme, int size) {
		int imgres = R.drawable.appwidget_bg_theme1_1by1;
		try {
			imgres = StoryMemo.LETTER_THEME_APPWIDGET_SET[theme][size];
		} catch (Exception e) { }
		
		return imgres;
	}
	
	/**
	 * Same fallback rule as getAppWidgetBgScrId, over the title decoration table.
	 */
	public static int getAppWidgetLaceScrId(int theme, int size) {
		int imgres = R.drawable.appwidget_title_theme1_1by1;
		try {
			imgres = StoryMemo.LETTER_THEME_TITLE_APPWIDGET_SET[theme][size];
		} catch (Exception e) { }
		
		return imgres;
	}
	
	/**
	 * Themes 0 to 3 pick one of four colors; any other value keeps the theme-one color set before
	 * the switch.
	 */
	public static int getAppWidgetTitleTextColor(Context context, int theme) {
		int titletextcolor = context.getResources().getColor(R.color.color_appwidget_title_text_theme1);
		
		switch (theme) {
			case 0 :
				titletextcolor = context.getResources().getColor(R.color.color_appwidget_title_text_theme1);
				break;
			
			case 1 :
				titletextcolor = context.getResources().getColor(R.color.color_appwidget_title_text_theme2);
				break;
				
			case 2 :
				titletextcolor = context.getResources().getColor(R.color.color_appwidget_title_text_theme3);
				break;

			case 3 :
				titletextcolor = context.getResources().getColor(R.color.color_appwidget_title_text_theme4);
				break;
		}
		return titletextcolor;
	}
	
	public static int getAppWidgetDateTextColor(Context context, int theme) {
		int datetextcolor = context.getResources().getColor(R.color.color_appwidget_date_text_theme1);
		
		switch (theme) {
			case 0 :
				datetextcolor = context.getResources().getColor(R.color.color_appwidget_date_text_theme1);
				break;
			
			case 1 :
				datetextcolor = context.getResources().getColor(R.color.color_appwidget_date_text_theme2);
				break;
				
			case 2 :
				datetextcolor = context.getResources().getColor(R.color.color_appwidget_date_text_theme3);
				break;

			case 3 :
				datetextcolor = context.getResources().getColor(R.color.color_appwidget_date_text_theme4);
				break;
		}
		return datetextcolor;
	}
	
	/**
	 * Any value other than the two size constants yields the 1x1 layout.
	 */
	public static int getAppWidgetHomeScreenLayoutId(int type) {
		int layoutid = R.layout.appwidget_home_screen_1by1;
		switch (type) {
			case Size1by1 :
				layoutid = R.layout.appwidget_home_screen_1by1;
				break;
			
			case Size2by2 :
				layoutid = R.layout.appwidget_home_screen_2by2;
				break;
		}
		return layoutid;
	}
	
	/**
	 * Themes 0 and 2 put the icon on the right and 1 and 3 on the left; any other value gets
	 * right.
	 */
	public static int getAppWidgetLayoutAlarmIconGravity(int type) {
		int gravity = Gravity.RIGHT;
		
		switch (type) {
			case 0 :
				gravity = Gravity.RIGHT;
				break;
			
			case 1 :
				gravity = Gravity.LEFT;
				break;
				
			case 2 :
				gravity = Gravity.RIGHT;
				break;

			case 3 :
				gravity = Gravity.LEFT;
				break;
		}
		return gravity;
	}
	
	public static int getAppWidgetAlarmIconScrId(int modetype, int apptype, boolean notset) {
		int iconid = R.drawable.appwidget_alarm_icon_unset_1by1;
		
		try {
			int type = modetype;
			
			// An unset alarm always uses row 1 of the icon table whatever modetype is; apptype
			// picks the column.
			if (notset) {
				type = 1;
			}
			iconid = AlarmIcon.AlarmIconAppWidget[type][apptype];
		} catch (Exception e) { }
		
		return iconid;
	}
	
	/**
	 * The output is comma-separated, which setEditDate relies on when it splits.
	 */
	public static String getDate(long date) { 
		return DateFormat.format("MMMM, dd, yyyy", new Date(date)).toString();
	}
	
	public static String getTime(Context context, long date) { 
		return DateFormat.getTimeFormat(context).format(date);
	}
	 
	/**
	 * The input must hold at least two commas, as getDate's output does, or reading the parts
	 * throws. When the month part ends with the two-character suffix, the result is year, suffix,
	 * month, day, suffix, with day and year keeping the leading space left by the split; otherwise
	 * the input is returned unchanged.
	 */
	public static String setEditDate(String date){   
    	String[] dateParse = date.split("\\,");
    	String month = dateParse[0];
    	String day = dateParse[1];
    	String year = dateParse[2];
     
    	String dateFormat = date;
    	if(month.endsWith("\ufffd\ufffd")){
    		dateFormat = year + "\ufffd\ufffd" + month + day + "\ufffd\ufffd"; 
    	}
    	return dateFormat;
	}
	
	public static void removeAppWidget(long memoid, Context context) {
		String[] memoIds = { Long.toString(memoid) };
		removeAppWidget(memoIds, context);
	}

	/**
	 * The broadcast names no receiver; the action string alone decides who handles the removal.
	 */
	public static void removeAppWidget(String[] memoIds, Context context) {
		Intent intent = new Intent();
		intent.putExtra(BaseAppWidgetUtil.MemoIdsForAppWidget, memoIds);
		intent.setAction("com.ixralin.storymemo.appwidget.DELETE");
		context.sendBroadcast(intent);
	}
}
