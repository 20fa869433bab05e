/*
 * Shows the memos picked by the group_id extra and lets the user open or add one. onCreate fixes
 * the group, the title and a SimpleCursorAdapter whose binder formats the date and alarm columns.
 * onResume fills the adapter from queryMemos, so the list is empty until the first resume. Taps
 * reach openMemo and the add button reaches addMemo. Both start the editor, or, when isAppWidget()
 * is true, end this screen with a memo_id result, which onActivityResult passes on after the
 * widget edit screen.
 */
package com.ixralin.storymemo;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixralin.storymemo.appwidget.SubAppWidgetBaseActivity;
import com.ixralin.storymemo.appwidget.SubAppWidgetEditActivity;
import com.ixralin.storymemo.writeedit.SMemoWriteEdit;

import java.util.Date;

/**
 * Lists the memos of one group (group_id), of every group that is not locked (-1) or every memo
 * with an alarm (-2), newest first. A tap opens the memo, the add button writes a new one. As
 * SubAppWidgetListActivity it picks a memo for a widget and returns its memo_id instead.
 */
public class MemoListActivity extends SubAppWidgetBaseActivity {
	/**
	 * Must include _id: SimpleCursorAdapter needs that column, and its value becomes the id handed
	 * to onItemClick and then to openMemo as memoId.
	 */
	public static final String[] MEMO_PROJECTION = new String[] {
		"_id", "group_id", "title", "body", "photo_byte", "created_date", "alarm_mode"
	};
	
	private static final long ALL_MEMO_GROUP = -1L;
	private static final long ALARM_MEMO_GROUP = -2L;
	
	private long mGroupId;
	private boolean mAllMemo;
	private ListView mMemoList;
	private SimpleCursorAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_list_activity);
		
		Intent intent = getIntent();
		// A missing group_id extra falls back to -1, the all-memos view.
		mGroupId = intent.getLongExtra("group_id", ALL_MEMO_GROUP);
		mAllMemo = (mGroupId == ALL_MEMO_GROUP);
		
		if (isAppWidget()) {
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		TextView title = (TextView) findViewById(R.id.btn_title);
		title.setText(getGroupTitle());
		
		View addBtn = findViewById(R.id.btn_add_memo);
		// Only the alarm list hides its add button; the listener below is still set.
		if (mGroupId == ALARM_MEMO_GROUP) {
			addBtn.setVisibility(View.GONE);
		}
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMemo();
			}
		});
		
		// The cursor starts null and is set in onResume. Each row binds title as plain text, while
		// created_date and alarm_mode go through the binder below.
		mAdapter = new SimpleCursorAdapter(this, R.layout.memo_list_child_item, null,
				new String[] { "title", "created_date", "alarm_mode" },
				new int[] { R.id.text_memo_title, R.id.text_memo_date, R.id.memo_list_alarm });
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// created_date is read as epoch milliseconds and shown as the locale's date
				// format, a space and then its time format.
				if (view.getId() == R.id.text_memo_date) {
					Date date = new Date(cursor.getLong(columnIndex));
					((TextView) view).setText(DateFormat.getDateFormat(MemoListActivity.this).format(date)
							+ " " + DateFormat.getTimeFormat(MemoListActivity.this).format(date));
					return true;
				}
				// alarm_mode 0 hides the icon, 2 shows alarm_icon_on and any other non-zero value
				// shows alarm_icon_off. The -2 list only holds modes 1 and 2, so every row there
				// shows an icon.
				if (view.getId() == R.id.memo_list_alarm) {
					int alarmMode = cursor.getInt(columnIndex);
					view.setVisibility(alarmMode != 0 ? View.VISIBLE : View.GONE);
					((ImageView) view).setImageResource(alarmMode == 2 ? R.drawable.alarm_icon_on : R.drawable.alarm_icon_off);
					return true;
				}
				return false;
			}
		});
		
		mMemoList = (ListView) findViewById(android.R.id.list);
		mMemoList.setAdapter(mAdapter);
		mMemoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item is its cursor moved to the tapped row, so group_id is that
				// memo's own group, which in the all-memos list differs from mGroupId.
				Cursor c = (Cursor) mAdapter.getItem(position);
				openMemo(id, c.getLong(c.getColumnIndex("group_id")));
			}
		});
	}
	
	// Read again on every return, so a memo saved or deleted in the editor shows at once.
	@Override
	protected void onResume() {
		super.onResume();
		// changeCursor closes the previous cursor, so repeated resumes do not leave cursors open.
		mAdapter.changeCursor(queryMemos());
	}
	
	@Override
	protected void onDestroy() {
		mAdapter.changeCursor(null);
		super.onDestroy();
	}
	
	private Cursor queryMemos() {
		String selection;
		String[] selectionArgs;
		if (mGroupId == ALL_MEMO_GROUP) {
			// Every memo outside a locked group, memos of group -1 included.
			selection = "group_id NOT IN (SELECT _id FROM groups WHERE lock_sw=?)";
			selectionArgs = new String[] { "1" };
		} else if (mGroupId == ALARM_MEMO_GROUP) {
			selection = "alarm_mode=? OR alarm_mode=?";
			selectionArgs = new String[] { "1", "2" };
		} else {
			selection = "group_id=?";
			selectionArgs = new String[] { String.valueOf(mGroupId) };
		}
		return getContentResolver().query(StoryMemo.MemoColumns.CONTENT_URI, MEMO_PROJECTION,
				selection, selectionArgs, "created_date DESC");
	}
	
	private String getGroupTitle() {
		if (mGroupId == ALL_MEMO_GROUP) {
			return getString(R.string.allmemo);
		}
		if (mGroupId == ALARM_MEMO_GROUP) {
			return getString(R.string.alarmmemo);
		}
		String title = "";
		Cursor c = getContentResolver().query(StoryMemo.GroupColumns.CONTENT_URI, new String[] { "title" },
				"_id=?", new String[] { String.valueOf(mGroupId) }, "modified DESC");
		if (c != null) {
			if (c.moveToFirst()) {
				title = c.getString(0);
			}
			c.close();
		}
		return title;
	}
	
	private void openMemo(long memoId, long groupId) {
		// In widget mode a tap only picks the memo: the id goes back as the result and the editor
		// is never opened.
		if (isAppWidget()) {
			Intent result = new Intent();
			result.putExtra("memo_id", memoId);
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		Intent intent = new Intent(this, SMemoWriteEdit.class);
		intent.putExtra("memo_id", memoId);
		intent.putExtra("group_id", groupId);
		intent.putExtra("editState", true);
		intent.putExtra("allMemo", mAllMemo);
		startActivity(intent);
	}
	
	private void addMemo() {
		if (isAppWidget()) {
			// In widget mode the new memo is written in SubAppWidgetEditActivity. It is started
			// for a result under ACT_APP_WIDGET_LIST, so onActivityResult can pass its id on.
			Intent intent = new Intent(this, SubAppWidgetEditActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			intent.putExtra("group_id", mGroupId);
			intent.putExtra("editState", false);
			intent.putExtra("allMemo", mAllMemo);
			startActivityForResult(intent, ACT_APP_WIDGET_LIST);
			return;
		}
		Intent intent = new Intent(this, SMemoWriteEdit.class);
		intent.putExtra("group_id", mGroupId);
		intent.putExtra("editState", false);
		intent.putExtra("allMemo", mAllMemo);
		startActivity(intent);
	}
	
	// The widget edit screen returns the new memo's id; it becomes this list's own result.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with data ends the list; a cancel leaves it open for another pick, and
		// a missing memo_id extra becomes 0.
		if (requestCode == ACT_APP_WIDGET_LIST && resultCode == RESULT_OK && data != null) {
			Intent result = new Intent();
			result.putExtra("memo_id", data.getLongExtra("memo_id", 0));
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
