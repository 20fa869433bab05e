/*
 * Acts as the configuration screen for a home-screen app widget. It reads the widget id from the
 * launching intent, then opens SubAppWidgetListActivity so the user can pick a memo. When a memo
 * id comes back, it loads that memo, stores the widget-to-memo link in the app-widget table,
 * builds RemoteViews from the memo's title, body, date, theme and alarm mode, and pushes them to
 * the widget. The result starts as CANCELED and is set to OK only at the end of insertAppWidget's
 * success path, so the host keeps the widget only there. mAppWidgetId is set in onCreate and is
 * read by every later step.
 */
package com.ixralin.storymemo.appwidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

public class BaseAppWidgetConfigure extends Activity {
	
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, which makes onCreate
	 * finish at once.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * Request code that onActivityResult matches to recognise the memo picker's reply.
	 */
	static final int ACT_APP_WIDGET_CONFIGURE = 10;
	  
	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);        
                
        // Set the view layout resource to use.
        setContentView(R.layout.appwidget_configure);

        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras at all, the id keeps its invalid default and the check below ends the
        // activity.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        
        // 메모 선택 화면으로 이동
        gotoMemoActivity();
	}
	  
	public void gotoMemoActivity()
	{	
		Intent intent = new Intent(this, SubAppWidgetListActivity.class);
		// The picker starts from the group given by BaseAppWidgetUtil.InitAppWidgetGroupId.
		long groupId = BaseAppWidgetUtil.InitAppWidgetGroupId;
		intent.putExtra("group_id", groupId);

		// The widget id is forwarded so the picker knows which widget it is choosing for.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

		startActivityForResult(intent, ACT_APP_WIDGET_CONFIGURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every branch ends in finish(), so this activity never stays open after the picker
		// returns.
		switch(requestCode)
		{
			case ACT_APP_WIDGET_CONFIGURE:

				if(resultCode==RESULT_OK) {
					// If the reply has no "memo_id" extra, the id stays 0 and the lookup below
					// simply finds no row.
					long memoId = 0;
					// A null reply skips the insert, so the result stays CANCELED and the host
					// drops the widget.
					if(data!=null)
					{
						memoId = data.getLongExtra("memo_id", memoId);	
						// db에 insert
						insertAppWidget(memoId);
					}
						 
					finish();
				}
				else
				{
					finish();
				}

				break;
			default:
				finish();
		}
	}	  
	
	// 디비에 insert 후 앱위젯 갱신
	 public void insertAppWidget(long memoId)
	 {
		String memoIdString=Long.toString(memoId);
		ContentResolver cr = this.getContentResolver();
		 
		 //data등록
		 String selectionMemo = "_id=" + memoId; 

		 // The query selects the single memo whose _id matches, and the cursor reads only its
		 // first row.
		 Cursor mCursor = cr.query(
				 StoryMemo.MemoColumns.CONTENT_URI, 
				 BaseAppWidgetUtil.MEMO_PROJECTION,
				 selectionMemo,
				 null,
				 "modified DESC");

		 boolean bDataMemo = false;
		 if (mCursor != null)
		 {
		 	// moveToFirst returns false when no memo matches, which sends control to the else
		 	// branch and leaves the result CANCELED.
		 	bDataMemo = mCursor.moveToFirst();
		 }
		 
		 if(bDataMemo)
		 {
			// These column names must be part of BaseAppWidgetUtil.MEMO_PROJECTION, or the index
			// lookup cannot find them.
			int columnIndex_GroupId = mCursor.getColumnIndex("group_id");	
			int columnIndex_MemoTitle = mCursor.getColumnIndex("title");	
			int columnIndex_MemoBody = mCursor.getColumnIndex("body");	
			int columnIndex_MemoDate = mCursor.getColumnIndex("created_date");		
			int columnIndex_ThemeCode = mCursor.getColumnIndex("letter_theme");	
			int columnIndex_AlarmMode = mCursor.getColumnIndex("alarm_mode");	
			long groupId = mCursor.getLong(columnIndex_GroupId);	
			String memoTitle = mCursor.getString(columnIndex_MemoTitle);	
			String memoBody = mCursor.getString(columnIndex_MemoBody);	
			long date = mCursor.getLong(columnIndex_MemoDate);	
			int bg_theme = mCursor.getInt(columnIndex_ThemeCode);	
			int alarm_mode = mCursor.getInt(columnIndex_AlarmMode);	
			// All needed values are copied out first, so the cursor can be closed before the
			// insert and the view building.
			mCursor.close();

			//앱 위젯용 타임 데이트 생성
			String sDate = BaseAppWidgetUtil.getDate(date);
			String sModifyDate = BaseAppWidgetUtil.setEditDate(sDate);
			String sTime = BaseAppWidgetUtil.getTime(this, date);
			// The formatted date and time are joined with three spaces, for example "date" + "   "
			// + "time".
			String memoTimeDate = sModifyDate + "   "+ sTime;
			
			//홈스크린 레이아웃사이즈
			int homeScreenSize = BaseAppWidgetUtil.getAppWidgetBgSize();

			//배경 테마색 등 리소스 조회
			int tmpLayoutId =  BaseAppWidgetUtil.getAppWidgetHomeScreenLayoutId(homeScreenSize);
			int tmpResId = BaseAppWidgetUtil.getAppWidgetBgScrId(bg_theme, homeScreenSize);
			int tmpLaceResId = BaseAppWidgetUtil.getAppWidgetLaceScrId(bg_theme, homeScreenSize);
			int tmpTitleTextColor = BaseAppWidgetUtil.getAppWidgetTitleTextColor(this, bg_theme);
			int tmpDateTextColor = BaseAppWidgetUtil.getAppWidgetDateTextColor(this, bg_theme);
			int tmpAlarmIconGravity = BaseAppWidgetUtil.getAppWidgetLayoutAlarmIconGravity(bg_theme);
			int tmpAlarmIconResId = BaseAppWidgetUtil.getAppWidgetAlarmIconScrId(alarm_mode, homeScreenSize, false);
			ContentValues values = new ContentValues();
			// Each row links one widget id to one memo id and records the layout size used, so
			// later updates can rebuild the same view.
			values.put("appwidget_id", mAppWidgetId);
			values.put("memo_id", memoIdString);					
			values.put("appwidget_bg_size", homeScreenSize);		
			cr.insert(StoryMemo.AppWidgetColumns.CONTENT_URI,values);					 

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			
            // 펜딩 인텐트 생성 후 각 뷰에게 설정관련 부여 등
	        Intent intentEdit = new Intent(this, SubAppWidgetEditActivity.class);
	        intentEdit.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	        // 위젯마다 구별되는 인텐트가 되도록 위젯 id를 데이터로 설정
	        Uri data = ContentUris.withAppendedId(Uri.EMPTY, mAppWidgetId);
	        intentEdit.setData(data);
	         
	        intentEdit.putExtra("group_id", groupId);
	        intentEdit.putExtra("memo_id", memoId);
	         
	        intentEdit.putExtra("editState", true);   	//편집상태
	  
	        // All widgets share request code 0, so without the distinct data Uri set above,
	        // FLAG_UPDATE_CURRENT would overwrite the extras of other widgets' click intents.
	        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentEdit, 	PendingIntent.FLAG_UPDATE_CURRENT);
	        RemoteViews views_s = new RemoteViews(this.getPackageName(), tmpLayoutId);
	         
	        views_s.setOnClickPendingIntent(R.id.layoutAppWidget, pendingIntent);	//전체영역 클릭

	        views_s.setImageViewResource(R.id.appWidgetBg, tmpResId);				//배경이미지
	        views_s.setImageViewResource(R.id.appWidgetLace, tmpLaceResId);			//레이스 이미지
		        
			views_s.setTextViewText(R.id.txtTitle, memoTitle);						//타이틀명 갱신
			views_s.setTextColor(R.id.txtTitle, tmpTitleTextColor);
			
			// Only the 2x2 layout shows the date and time line, so that text is set only for that
			// size.
			if(homeScreenSize==BaseAppWidgetUtil.Size2by2)	//큰싸이즈
			{	
		        //데이트 타임갱신
		        views_s.setTextViewText(R.id.txtTimeDate, memoTimeDate);	

		        //데이트 타임색 갱신
		        views_s.setTextColor(R.id.txtTimeDate, tmpDateTextColor);	
			}
			 
			views_s.setTextViewText(R.id.txtBody, memoBody);							//본문 갱신
					 
			// 알람 아이콘 레이아웃 정렬
			views_s.setInt(R.id.layoutAlarmIcon, "setGravity", tmpAlarmIconGravity);
								 
			 // 알람 아이콘 변경
			views_s.setImageViewResource(R.id.imgAlarmIcon, tmpAlarmIconResId);
			 
			//현재 앱위젯 id에 대한 뷰 내용을 업데이트
			 appWidgetManager.updateAppWidget(mAppWidgetId, views_s);
			 
	        Intent resultValue = new Intent();

			intentEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);		
			// Returning OK with the widget id tells the host that configuration succeeded and the
			// widget should stay.
			setResult(RESULT_OK, resultValue);	

		}
		else
		{
			// No matching memo means nothing is inserted or drawn, and only the cursor is closed.
			if (mCursor != null)
			{
				mCursor.close();
			}
		}
	}	
}
