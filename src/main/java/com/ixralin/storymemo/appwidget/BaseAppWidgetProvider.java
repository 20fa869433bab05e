/*
 * Keeps home-screen widgets in step with memo rows. Each widget id maps through an app-widget
 * table row to one memo, whose title, body, created date, letter theme and alarm mode are drawn
 * into RemoteViews. The framework's update broadcast reaches onUpdate through super.onReceive and
 * redraws the given ids. Two custom broadcasts either redraw every widget bound to one memo or
 * reset widgets whose memos were deleted. Each path reads the app-widget table for widget id and
 * background size, picks layout, images and colors from BaseAppWidgetUtil by size and theme, and
 * pushes the views through AppWidgetManager; onDeleted drops the table rows of widgets removed
 * from the home screen.
 */
package com.ixralin.storymemo.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.alarm.AlarmUtil;

/**
 * Subclasses only set the widget size in their constructors; all broadcast handling and drawing is
 * inherited from here.
 */
public class BaseAppWidgetProvider extends AppWidgetProvider {
	
	@Override
	// BaseAppWidgetProvider을 상속받는 클래스들 onReceive 메소드를 오버라이드 하지 않음  
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts to onUpdate and onDeleted, so the checks
		// below only need to handle this app's own actions.
		super.onReceive(context, intent);
		
		// matches treats its argument as a regular expression that must cover the whole action
		// string, not as a plain substring test.
		if( intent.getAction().matches( "com.ixralin.storymemo.appwidget.UPDATE" ) ) {
			
			// 앱위젯편집 화면에서 업데이트를 했는지, 멤오앱에서 업데이트를 했는지 그 구분값을 Intent에서 꺼낸다.
			if( intent.getBooleanExtra("UpdateFromAppWidget", true) ) { // 앱위젯편집 화면에서 업데이트
				// The extra defaults to true, so a broadcast that lacks it takes this path, which
				// looks up the memo first and the bound widgets second.
				updateBaseAppWidget(context, intent);
			} else { // 멤오앱에서 업데이트
				// This path finds the bound widgets first and the memo second; both paths draw the
				// same views and return without drawing when either lookup comes back empty.
				updateBaseAppWidgetFromMemoApp(context, intent);
			}
			
		} else if( intent.getAction().matches( "com.ixralin.storymemo.appwidget.DELETE" ) ) {
		
			// Widgets bound to the deleted memos are redrawn as placeholders rather than removed
			// from the home screen.
			deleteBaseAppWidget(context, intent);
			
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		int nAppwidgets = appWidgetIds.length;
		ContentResolver resolver = context.getContentResolver();
		
		String appWidgetTitle = null;
		String appWidgetBody = null;
		String appWidgetTimeDate = null;
		// These are declared outside the loop. When a widget's memo row is missing, theme and
		// alarm mode are reset to the default theme and 0, as deleteBaseAppWidget draws it.
		int nAppWidgetLetterTheme = 0;
		int alarmMode = 0;
		
		for ( int i = 0 ; i < nAppwidgets ; ++i ) 
		{	
			int appWidgetId = appWidgetIds[i];
			
			String appWidgetSelection = "appwidget_id=" + appWidgetId;
			
			// Finds the row that binds this widget id to a memo; if several rows match, the most
			// recently modified one is read. A widget with no such row is not drawn in this pass.
			Cursor cursor = resolver.query( StoryMemo.AppWidgetColumns.CONTENT_URI, BaseAppWidgetUtil.APPWIDGET_PROJECTION , appWidgetSelection , null, "modified DESC" );
			boolean supported = false;
			int appWidgetSize = 0;
			long memoId = -1;
			
			if( cursor != null )
				supported = cursor.moveToFirst();
			
			if( supported )
			{
				int memo_column = cursor.getColumnIndex("memo_id");
				int appWidgetSizeColumn = cursor.getColumnIndex("appwidget_bg_size");
				
				memoId = cursor.getLong(memo_column);
				appWidgetSize = cursor.getInt(appWidgetSizeColumn);
				
				// The cursor is closed as soon as memo id and size are read, before the memo query
				// opens a second cursor.
				cursor.close();
				
				String memoSelection = "_id=" + memoId;
				
				// memoId is a long, so the selection is a plain number such as _id=42, and only
				// the first row returned is used.
				Cursor cursor2 = resolver.query( StoryMemo.MemoColumns.CONTENT_URI,  BaseAppWidgetUtil.MEMO_PROJECTION , memoSelection , null, "modified DESC" );
				boolean supported2 = false;
				long groupId = -1;
				
				if( cursor2 != null )
					supported2 = cursor2.moveToFirst();
				
				if( supported2 ) 
				{										
					int groupColumn = cursor2.getColumnIndex("group_id");
					int titleColumn = cursor2.getColumnIndex("title");
					int bodyColumn = cursor2.getColumnIndex("body");
					int dateColumn = cursor2.getColumnIndex("created_date");
					int themeColumn = cursor2.getColumnIndex("letter_theme");
					int alarmModeColumn = cursor2.getColumnIndex("alarm_mode");
					
					groupId = cursor2.getLong(groupColumn);

					appWidgetTitle = cursor2.getString(titleColumn);
					appWidgetBody = cursor2.getString(bodyColumn);
					long date = cursor2.getLong(dateColumn);
					nAppWidgetLetterTheme = cursor2.getInt(themeColumn);
					alarmMode = cursor2.getInt(alarmModeColumn);
					
					cursor2.close();
					  
					// The date label is the created date formatted by BaseAppWidgetUtil, then
					// three spaces, then the created time.
					appWidgetTimeDate = BaseAppWidgetUtil.setEditDate( BaseAppWidgetUtil.getDate( date) ); 
					appWidgetTimeDate += "   " + BaseAppWidgetUtil.getTime(context, date);
					
				} else {
					// When the memo row is gone, the widget gets a placeholder title and body, an
					// empty date, the default theme, no alarm icon and group -1. supported2 stays
					// false, so no click handler is attached below.
					cursor2.close();
					
					groupId = -1;
					nAppWidgetLetterTheme = BaseAppWidgetUtil.AppWidgetBgTheme;
					alarmMode = AlarmUtil.UNSET;
					appWidgetTitle = context.getString( R.string.appwidget_no_title );
					appWidgetBody = context.getString( R.string.appwidget_no_body );
					appWidgetTimeDate = ""; // content is not defined then don't show datetime.
				}
				
				// Layout, background and lace images depend on both theme and size, text colors
				// and alarm-icon gravity only on theme, and the alarm icon on alarm mode and size.
				int appWidgetLayoutId = BaseAppWidgetUtil.getAppWidgetHomeScreenLayoutId( appWidgetSize );
				int appWidgetBgId = BaseAppWidgetUtil.getAppWidgetBgScrId( nAppWidgetLetterTheme, appWidgetSize );
				int appWidgetLace = BaseAppWidgetUtil.getAppWidgetLaceScrId( nAppWidgetLetterTheme, appWidgetSize );
				int appWidgetTitleColor = BaseAppWidgetUtil.getAppWidgetTitleTextColor( context, nAppWidgetLetterTheme);
				int appWidgetTimeDateColor = BaseAppWidgetUtil.getAppWidgetDateTextColor( context, nAppWidgetLetterTheme);	
				int appWidgetAlarmMode = BaseAppWidgetUtil.getAppWidgetAlarmIconScrId(alarmMode, appWidgetSize, false);
				int appWidgetAlarmLayoutGravity = BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity( nAppWidgetLetterTheme );
				
				//Intent에 위젯 아이디를 지정한다.
				Intent intent = new Intent(context, SubAppWidgetEditActivity.class);
	            // The edit activity receives the widget id, the memo's group id and the memo id.
	            // On the placeholder path these are the group id -1 and the stale memo id, but
	            // that intent is never attached.
	            intent.putExtra("appWidgetId", appWidgetId);
	            
	            // PendingIntent matching ignores extras but compares data, so a data Uri built
	            // from the widget id gives each widget its own PendingIntent. Without it all
	            // widgets would share request code 0, and FLAG_UPDATE_CURRENT would give every one
	            // of them the last widget's extras.
	            Uri data = ContentUris.withAppendedId(Uri.EMPTY, appWidgetId);
	            intent.setData(data);
	            
	            intent.putExtra("group_id", groupId);
	            intent.putExtra("memo_id", memoId);
	            intent.putExtra( "editState", true); 
	            
	            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same widget but
	            // replaces its extras, so a changed memo or group id reaches the edit screen.
	            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), appWidgetLayoutId);
				
				if( supported2 ) // 존재하는 메모만 앱위젯 클릭 가능
				{
					remoteViews.setOnClickPendingIntent(R.id.layoutAppWidget, pendingIntent);
				}												
				remoteViews.setImageViewResource(R.id.appWidgetBg, appWidgetBgId);
				remoteViews.setImageViewResource(R.id.appWidgetLace, appWidgetLace);
				remoteViews.setTextViewText(R.id.txtTitle, appWidgetTitle);
				remoteViews.setTextColor(R.id.txtTitle, appWidgetTitleColor);
				
				// On the other size, txtTimeDate keeps whatever the layout defines, and the date
				// string built above goes unused.
				if( appWidgetSize == BaseAppWidgetUtil.Size2by2 ) // 큰 앱위젯만 날짜 표시.
				{
					remoteViews.setTextViewText(R.id.txtTimeDate, appWidgetTimeDate);
					remoteViews.setTextColor(R.id.txtTimeDate, appWidgetTimeDateColor);
				}
					
				
				remoteViews.setTextViewText(R.id.txtBody, appWidgetBody);	
				// RemoteViews can only replay method calls, so the gravity is applied by calling
				// setGravity by name on the container with an int argument.
				remoteViews.setInt(R.id.layoutAlarmIcon, "setGravity", appWidgetAlarmLayoutGravity);
				remoteViews.setImageViewResource(R.id.imgAlarmIcon, appWidgetAlarmMode);
				
				// updateAppWidget replaces the whole view set for this id, so every view the
				// layout needs must be set in this one RemoteViews.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				
			} else {
				// With no binding row, nothing is sent to AppWidgetManager for this widget.
				cursor.close();
			}
		}		
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		int nAppwidgets = appWidgetIds.length;
		ContentResolver resolver = context.getContentResolver();
		
		for ( int i = 0 ; i < nAppwidgets ; ++i ) {
			int appWidgetId = appWidgetIds[i];
			String appWidgetIdString = Integer.toString(appWidgetId);
			
			// Only binding rows are deleted; the memos they pointed to stay in the memo table. The
			// id is an int, so the selection is a plain number such as appwidget_id=12.
			resolver.delete( StoryMemo.AppWidgetColumns.CONTENT_URI, "appwidget_id=" + appWidgetIdString, null);
		}
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onDisabled(Context context) {		
		super.onDisabled(context);
	}
	
	// 앱위젯편집 화면에서 앱위젯을 편집한 경우 업데이트
	public void updateBaseAppWidget(Context context, Intent intent) {
		
		// 0 is used when no intent or no memo_id extra arrives, and both queries below then run
		// with that 0.
		long memoId = 0;
		
		if( intent != null )
			memoId = intent.getLongExtra("memo_id", 0);
		
		String memoSelection = "_id=" + memoId;
		
		// The memo is read before the bindings, so a memo with no row ends the method without
		// querying the app-widget table.
		Cursor cursor2 = context.getContentResolver().query( StoryMemo.MemoColumns.CONTENT_URI, BaseAppWidgetUtil.MEMO_PROJECTION, memoSelection , null, "modified DESC" );
		boolean supported2 = false;
		
		String appWidgetTitle = null;
		String appWidgetBody = null;
		String appWidgetTimeDate = null;
		long date = 0;
		String strDate = null;
		int themeType = 0;
		int alarmMode = 0;
		
		if( cursor2 != null )
			supported2 = cursor2.moveToFirst();
		
		if( supported2 ) 
		{										
			int groupColumn = cursor2.getColumnIndex("group_id");
			int titleColumn = cursor2.getColumnIndex("title");
			int bodyColumn = cursor2.getColumnIndex("body");
			int dateColumn = cursor2.getColumnIndex("created_date");
			int themeColumn = cursor2.getColumnIndex("letter_theme");
			int alarmModeColumn = cursor2.getColumnIndex("alarm_mode");
			
			cursor2.getLong(groupColumn);

			appWidgetTitle = cursor2.getString(titleColumn);
			appWidgetBody = cursor2.getString(bodyColumn);
			date = cursor2.getLong(dateColumn);
			themeType = cursor2.getInt(themeColumn);
			alarmMode = cursor2.getInt(alarmModeColumn);
			
			cursor2.close();
			  
			strDate = BaseAppWidgetUtil.getDate(date);
			appWidgetTimeDate = BaseAppWidgetUtil.setEditDate( strDate ); 
			appWidgetTimeDate += "   " + BaseAppWidgetUtil.getTime(context, date);
		} else {
			cursor2.close();
			// A missing memo ends the method before any widget is touched.
			return;
		}				
												
		// Every widget bound to this memo is redrawn, not only the one being edited, since several
		// widgets may show the same memo.
		String appWidgetSelection = "memo_id=" + memoId;
		Cursor cursor = context.getContentResolver().query( StoryMemo.AppWidgetColumns.CONTENT_URI, BaseAppWidgetUtil.APPWIDGET_PROJECTION , appWidgetSelection , null, "modified DESC" );
		boolean supported = false;
		int appWidgetArrSize = 0;
		
		if( cursor != null ) {
			supported = cursor.moveToFirst();
			// getCount sizes both arrays and the do-while fills them in cursor order, so index i
			// in each array describes the same widget.
			appWidgetArrSize = cursor.getCount();
		}
		
		int[] appWidgetIds = new int[appWidgetArrSize];
		int[] appWidgetSizes = new int[appWidgetArrSize];
		
		if( supported ) {
		
			int i = 0;
			
			do {
				int appWidgetId_column = cursor.getColumnIndex("appwidget_id");
				int appWidgetSizeColumn = cursor.getColumnIndex("appwidget_bg_size");
				appWidgetIds[i] = cursor.getInt(appWidgetId_column);
				appWidgetSizes[i] = cursor.getInt(appWidgetSizeColumn);
				
				i++;
			}while(cursor.moveToNext());
			
			cursor.close();
							
		} else {		
			cursor.close();
			// With no bound widgets there is nothing to draw.
			return;
		}										
				
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		int nAppwidgets = appWidgetIds.length;
		
		BaseAppWidgetUtil.getAppWidgetTitleTextColor( context, themeType);
		BaseAppWidgetUtil.getAppWidgetDateTextColor( context, themeType);	
		BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity( themeType );
		
		for ( int i = 0 ; i < nAppwidgets ; ++i ) {
			
			int appWidgetId = appWidgetIds[i];
			int appWidgetSize = appWidgetSizes[i];
			
			// Each widget keeps its own size, so layout and images are chosen per widget, while
			// memo text, theme and alarm mode are shared by all of them.
			int appWidgetLayoutId = BaseAppWidgetUtil.getAppWidgetHomeScreenLayoutId( appWidgetSize );
			int appWidgetBgId = BaseAppWidgetUtil.getAppWidgetBgScrId( themeType, appWidgetSize );
			int appWidgetLace = BaseAppWidgetUtil.getAppWidgetLaceScrId( themeType, appWidgetSize );
			int appWidgetTitleColor2 = BaseAppWidgetUtil.getAppWidgetTitleTextColor( context, themeType);
			int appWidgetTimeDateColor2 = BaseAppWidgetUtil.getAppWidgetDateTextColor( context, themeType);	
			int appWidgetAlarmLayoutGravity2 = BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity( themeType );
			int appWidgetAlarmMode = BaseAppWidgetUtil.getAppWidgetAlarmIconScrId( alarmMode, appWidgetSize, false);
			
			// No click PendingIntent is set on these views, unlike in onUpdate.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), appWidgetLayoutId);					
			remoteViews.setImageViewResource(R.id.appWidgetBg, appWidgetBgId);
			remoteViews.setImageViewResource(R.id.appWidgetLace, appWidgetLace);
			remoteViews.setTextViewText(R.id.txtTitle, appWidgetTitle);
			remoteViews.setTextColor(R.id.txtTitle, appWidgetTitleColor2);
			
			if( appWidgetSize == BaseAppWidgetUtil.Size2by2 ) // 큰 앱위젯만 날짜 표시.
			{
				remoteViews.setTextViewText(R.id.txtTimeDate, appWidgetTimeDate);
				remoteViews.setTextColor(R.id.txtTimeDate, appWidgetTimeDateColor2);
			}			
			
			remoteViews.setTextViewText(R.id.txtBody, appWidgetBody);
			remoteViews.setInt(R.id.layoutAlarmIcon, "setGravity", appWidgetAlarmLayoutGravity2);
			remoteViews.setImageViewResource(R.id.imgAlarmIcon, appWidgetAlarmMode);
			
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			
		}
	}
	
	// 멤오앱에서 앱위젯을 편집한 경우 업데이트
	public void updateBaseAppWidgetFromMemoApp(Context context, Intent intent) {
		
		// As in updateBaseAppWidget, a missing intent or extra leaves memoId at 0.
		long memoId = 0;
		
		if( intent != null )
			memoId = intent.getLongExtra("memo_id", 0);
												
		String appWidgetSelection = "memo_id=" + memoId;
		
		// Bindings are read first here; if none exist, the memo table is never queried.
		Cursor cursor = context.getContentResolver().query( StoryMemo.AppWidgetColumns.CONTENT_URI, BaseAppWidgetUtil.APPWIDGET_PROJECTION , appWidgetSelection , null, "modified DESC" );
		
		boolean supported = false;		
		int appWidgetArrSize = 0;
		
		if( cursor != null ) {
			supported = cursor.moveToFirst();
			appWidgetArrSize = cursor.getCount();
		}
		
		int[] appWidgetIds = new int[appWidgetArrSize];
		int[] appWidgetSizes = new int[appWidgetArrSize];
		
		if( supported ) {
		
			int i = 0;
			
			do {
				int appWidgetId_column = cursor.getColumnIndex("appwidget_id");
				int appWidgetSizeColumn = cursor.getColumnIndex("appwidget_bg_size");
				appWidgetIds[i] = cursor.getInt(appWidgetId_column);
				appWidgetSizes[i] = cursor.getInt(appWidgetSizeColumn);
				
				i++;
			}while(cursor.moveToNext());
			
			cursor.close();
			
		} else {		
			cursor.close();
			return;
		}		
				
		String memoSelection = "_id=" + memoId;
		
		// Queried only after at least one bound widget was found; the first row's fields are
		// shared by all those widgets.
		Cursor cursor2 = context.getContentResolver().query( StoryMemo.MemoColumns.CONTENT_URI, BaseAppWidgetUtil.MEMO_PROJECTION, memoSelection , null, "modified DESC" );
		boolean supported2 = false;
		
		String appWidgetTitle = null;
		String appWidgetBody = null;
		String appWidgetTimeDate = null;
		long date = 0;
		String strDate = null;
		int themeType = 0;
		int alarmMode = 0;
		
		if( cursor2 != null )
			supported2 = cursor2.moveToFirst();
		
		if( supported2 ) 
		{										
			int groupColumn = cursor2.getColumnIndex("group_id");
			int titleColumn = cursor2.getColumnIndex("title");
			int bodyColumn = cursor2.getColumnIndex("body");
			int dateColumn = cursor2.getColumnIndex("created_date");
			int themeColumn = cursor2.getColumnIndex("letter_theme");
			int alarmModeColumn = cursor2.getColumnIndex("alarm_mode");
			
			cursor2.getLong(groupColumn);

			appWidgetTitle = cursor2.getString(titleColumn);
			appWidgetBody = cursor2.getString(bodyColumn);
			date = cursor2.getLong(dateColumn);
			themeType = cursor2.getInt(themeColumn);
			alarmMode = cursor2.getInt(alarmModeColumn);
			
			cursor2.close();
			  
			strDate = BaseAppWidgetUtil.getDate(date);
			appWidgetTimeDate = BaseAppWidgetUtil.setEditDate( strDate ); 
			appWidgetTimeDate += "   " + BaseAppWidgetUtil.getTime(context, date);
		} else {
			cursor2.close();
			// A missing memo returns after the bindings were read, and the bound widgets keep what
			// they showed before.
			return;
		}
											
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		int nAppwidgets = appWidgetIds.length;
		
		BaseAppWidgetUtil.getAppWidgetTitleTextColor( context, themeType);
		// The date color depends only on theme, so it is read once before the loop and used for
		// every 2x2 widget.
		int appWidgetTimeDateColor = BaseAppWidgetUtil.getAppWidgetDateTextColor( context, themeType);	
		BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity( themeType );
		
		for ( int i = 0 ; i < nAppwidgets ; ++i ) {
			
			int appWidgetId = appWidgetIds[i];
			int appWidgetSize = appWidgetSizes[i];
			
			int appWidgetLayoutId = BaseAppWidgetUtil.getAppWidgetHomeScreenLayoutId( appWidgetSize );
			int appWidgetBgId = BaseAppWidgetUtil.getAppWidgetBgScrId( themeType, appWidgetSize );
			int appWidgetLace = BaseAppWidgetUtil.getAppWidgetLaceScrId( themeType, appWidgetSize );
			int appWidgetTitleColor2 = BaseAppWidgetUtil.getAppWidgetTitleTextColor( context, themeType);
			int appWidgetAlarmLayoutGravity2 = BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity( themeType );
			int appWidgetAlarmMode = BaseAppWidgetUtil.getAppWidgetAlarmIconScrId( alarmMode, appWidgetSize, false);
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), appWidgetLayoutId);					
			remoteViews.setImageViewResource(R.id.appWidgetBg, appWidgetBgId);
			remoteViews.setImageViewResource(R.id.appWidgetLace, appWidgetLace);
			remoteViews.setTextViewText(R.id.txtTitle, appWidgetTitle);
			remoteViews.setTextColor(R.id.txtTitle, appWidgetTitleColor2);
			
			if( appWidgetSize == BaseAppWidgetUtil.Size2by2 ) // 큰 앱위젯만 날짜 표시.
			{
				remoteViews.setTextViewText(R.id.txtTimeDate, appWidgetTimeDate);
				remoteViews.setTextColor(R.id.txtTimeDate, appWidgetTimeDateColor);
			}			
			
			remoteViews.setTextViewText(R.id.txtBody, appWidgetBody);
			remoteViews.setInt(R.id.layoutAlarmIcon, "setGravity", appWidgetAlarmLayoutGravity2);
			remoteViews.setImageViewResource(R.id.imgAlarmIcon, appWidgetAlarmMode);
			
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			
		}
	}
	
	public void deleteBaseAppWidget(Context context, Intent intent) {
		// The ids arrive as strings so they can go straight into selectionArgs, one per
		// placeholder in the selection.
		String[] memoIdsForAppWidget = intent.getStringArrayExtra("MemoIdsForAppWidget");
		
		// memoLen is the last index, not the count. For ids {3, 8, 9} it is 2, and the loop builds
		// memo_id=? OR memo_id=? OR memo_id=?, adding OR after every term except the last.
		int memoLen = memoIdsForAppWidget.length - 1;
		
		StringBuilder builder = new StringBuilder();
		
		// 메모 아이디는 selectionArgs로 바인딩한다.
		for( int i = 0; i <= memoLen; i++ ) {
			if( i == memoLen )
				builder.append( "memo_id=?" );
			else
				builder.append( "memo_id=? OR " );
		}
		
		String selection = builder.toString();
		
		// A widget is listed once per binding row that matches any of the deleted memo ids.
		Cursor cursor = context.getContentResolver().query( StoryMemo.AppWidgetColumns.CONTENT_URI, BaseAppWidgetUtil.APPWIDGET_PROJECTION, selection , memoIdsForAppWidget, "modified DESC" );
		
		boolean supported = false;		
		int appWidgetArrSize = 0;
		
		if( cursor != null ) {
			supported = cursor.moveToFirst();
			appWidgetArrSize = cursor.getCount();
		}
		
		int[] appWidgetIds = new int[appWidgetArrSize];
		int[] appWidgetSizes = new int[appWidgetArrSize];
		
		if( supported ) {
		
			int i = 0;
			
			do {
				int appWidgetId_column = cursor.getColumnIndex("appwidget_id");
				int appWidgetSizeColumn = cursor.getColumnIndex("appwidget_bg_size");
				appWidgetIds[i] = cursor.getInt(appWidgetId_column);
				appWidgetSizes[i] = cursor.getInt(appWidgetSizeColumn);
				
				i++;
			}while(cursor.moveToNext());
			
			cursor.close();
		
		} else {		
			cursor.close();
			return;
		}			
		
		// The same placeholder title and body are drawn into every affected widget.
		String appWidgetTitle = context.getString( R.string.appwidget_no_title );
		String appWidgetBody = context.getString( R.string.appwidget_no_body );
		// The date label is a single space, so 2x2 widgets show no visible date.
		String appWidgetTimeDate = " ";
		
		// The default theme and unset alarm mode match what onUpdate draws when a widget's memo
		// row is missing.
		int nAppWidgetLetterTheme = BaseAppWidgetUtil.AppWidgetBgTheme;
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		int nAppwidgets = appWidgetIds.length;		
		int alarmMode = AlarmUtil.UNSET;
		
		BaseAppWidgetUtil.getAppWidgetTitleTextColor( context, nAppWidgetLetterTheme);
		int appWidgetTimeDateColor = BaseAppWidgetUtil.getAppWidgetDateTextColor( context, nAppWidgetLetterTheme);	
		BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity( nAppWidgetLetterTheme );
		
		// The click intent is a copy, so the received intent is left unchanged. Clearing component
		// and selector and pinning the package makes the activity resolve only among this app's
		// components, from the intent's action, data and categories. Masking the URI grant flags
		// keeps the PendingIntent from carrying read or write grants.
		Intent launchIntent = new Intent(intent);
		launchIntent.setComponent(null);
		launchIntent.setSelector(null);
		launchIntent.setPackage(context.getPackageName());
		launchIntent.setFlags(launchIntent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before creating this one,
		// so holders of the old one can no longer send it. This single PendingIntent is shared by
		// every widget redrawn below.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		for ( int i = 0 ; i < nAppwidgets ; ++i ) {
			
			int appWidgetId = appWidgetIds[i];
			int appWidgetSize = appWidgetSizes[i];
			
			// Layout and images still follow each widget's own size, while theme, text and alarm
			// icon are the same for all of them.
			int appWidgetLayoutId = BaseAppWidgetUtil.getAppWidgetHomeScreenLayoutId( appWidgetSize );
			int appWidgetBgId = BaseAppWidgetUtil.getAppWidgetBgScrId( nAppWidgetLetterTheme, appWidgetSize );
			int appWidgetLace = BaseAppWidgetUtil.getAppWidgetLaceScrId( nAppWidgetLetterTheme, appWidgetSize );
			int appWidgetTitleColor2 = BaseAppWidgetUtil.getAppWidgetTitleTextColor( context, nAppWidgetLetterTheme);
			int appWidgetAlarmLayoutGravity2 = BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity( nAppWidgetLetterTheme );
			int appWidgetAlarmMode = BaseAppWidgetUtil.getAppWidgetAlarmIconScrId( alarmMode, appWidgetSize, false);
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), appWidgetLayoutId);	
			// Unlike onUpdate's placeholder case, these reset widgets do get a click handler.
			remoteViews.setOnClickPendingIntent(R.id.layoutAppWidget, pendingIntent);
			remoteViews.setImageViewResource(R.id.appWidgetBg, appWidgetBgId);
			remoteViews.setImageViewResource(R.id.appWidgetLace, appWidgetLace);
			remoteViews.setTextViewText(R.id.txtTitle, appWidgetTitle);
			remoteViews.setTextColor(R.id.txtTitle, appWidgetTitleColor2);
			
			if( appWidgetSize == BaseAppWidgetUtil.Size2by2 ) // 큰 앱위젯만 날짜 표시.
			{
				remoteViews.setTextViewText(R.id.txtTimeDate, appWidgetTimeDate);
				remoteViews.setTextColor(R.id.txtTimeDate, appWidgetTimeDateColor);
			}			
			
			remoteViews.setTextViewText(R.id.txtBody, appWidgetBody);	
			remoteViews.setInt(R.id.layoutAlarmIcon, "setGravity", appWidgetAlarmLayoutGravity2);
			remoteViews.setImageViewResource(R.id.imgAlarmIcon, appWidgetAlarmMode);
			
			// Each widget gets its own RemoteViews, because its layout depends on its size.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			
		}
				
	}
}
