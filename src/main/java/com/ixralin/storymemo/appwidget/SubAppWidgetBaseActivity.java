/*
 * Base activity for widget screens that keeps the widget id, which starts invalid, and memo ids,
 * and reads a memo's group from the content provider. Here isAppWidget answers false.
 */
package com.ixralin.storymemo.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.database.Cursor;

import com.ixralin.storymemo.StoryMemo;

public class SubAppWidgetBaseActivity extends Activity {
	
	public boolean isAppWidget() {
		return false;
	}
	
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	protected long mUpdateMemoIdL = 0;
	protected long mInsertMemoIdL = 0;
	
	protected long mIMemoIdL = 0;
	protected static final int ACT_APP_WIDGET_LIST = 0;
	
	/**
	 * Looks up the memo whose _id is mUpdateMemoIdL, so that field must be set first; returns its
	 * group_id as text, or null when the cursor is null or no row matches, and closes the cursor
	 * on both paths.
	 */
	protected String getGroupIdfromDB() {
        
		String groupidStr = null;
		
        String memoIdStr = Long.toString(mUpdateMemoIdL);
        Cursor cursor = getContentResolver().query (
				StoryMemo.MemoColumns.CONTENT_URI,
				BaseAppWidgetUtil.MEMO_PROJECTION,
				"_id=" + memoIdStr,
				null,
				"modified DESC"
		);
        
        boolean bData = false;
        if (cursor != null) bData = cursor.moveToFirst();
        
        if (bData) {
        	
            int columnIndexGroup = cursor.getColumnIndex("group_id");

            groupidStr = cursor.getString(columnIndexGroup);
            
       }
        
        if (cursor != null) cursor.close();
        
        return groupidStr;
    }
}
