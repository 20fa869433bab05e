/*
 * Seeds a Work group, a locked Secret group and a memo in each plus one in no group, then builds
 * MemoListActivity with a group_id extra and reads its rows. A real id lists that group, -1 lists
 * memos outside locked groups, and -2 lists only memos with an alarm, the locked one included.
 * Rows come newest created_date first, and taps are checked through the SMemoWriteEdit intents
 * they start.
 */
package com.ixralin.storymemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixralin.storymemo.writeedit.SMemoWriteEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MemoListActivityTest {

	/**
	 * Kept to compare against the extras of the editor intents.
	 */
	private long mWork;
	private long mWorkMemo;

	@Before
	public void setUp() {
		mWork = MainActivityTest.insertGroup("Work", false);
		long secret = MainActivityTest.insertGroup("Secret", true);
		// created_date values 1000, 2000 and 3000 fix row order; alarm modes 0, 2 and 1 decide
		// which memos the Alarm list shows and with which mark.
		mWorkMemo = insertMemo(mWork, "work memo", 1000L, 0);
		insertMemo(secret, "secret memo", 2000L, 2);
		insertMemo(-1, "loose memo", 3000L, 1);
	}

	@Test
	public void groupListOpensAMemoAndWritesANewOneAndRereadsOnResume() {
		ActivityController<MemoListActivity> controller = Robolectric.buildActivity(MemoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MemoListActivity.class).putExtra("group_id", mWork)).setup();
		MemoListActivity activity = controller.get();
		assertEquals("Work", ((TextView) activity.findViewById(R.id.btn_title)).getText().toString());
		ListView list = list(activity);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("work memo", ((TextView) row.findViewById(R.id.text_memo_title)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.text_memo_date)).getText().toString().isEmpty());
		assertEquals(View.GONE, row.findViewById(R.id.memo_list_alarm).getVisibility());

		// Opens the editor in edit state with both ids, and allMemo false since this list belongs
		// to one group.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMemoWriteEdit.class.getName(), open.getComponent().getClassName());
		assertEquals(mWorkMemo, open.getLongExtra("memo_id", 0));
		assertEquals(mWork, open.getLongExtra("group_id", 0));
		assertTrue(open.getBooleanExtra("editState", false));
		assertFalse(open.getBooleanExtra("allMemo", true));

		// The add button opens the editor for the same group with editState false.
		activity.findViewById(R.id.btn_add_memo).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMemoWriteEdit.class.getName(), add.getComponent().getClassName());
		assertEquals(mWork, add.getLongExtra("group_id", 0));
		assertFalse(add.getBooleanExtra("editState", true));

		// A memo saved in the editor shows when the list comes back.
		insertMemo(mWork, "new memo", 4000L, 0);
		// The full pause-to-resume cycle makes the activity reread, so the same ListView now holds
		// two rows with the 4000 memo first.
		controller.pause().stop().restart().start().resume();
		assertEquals(2, list.getCount());
		assertEquals("new memo", titleAt(list, 0));
	}

	@Test
	public void allTileSkipsLockedGroupsAndAlarmTileListsAlarmsWithoutAdd() {
		MemoListActivity all = open(-1L);
		ListView list = list(all);
		assertEquals(2, list.getCount());
		assertEquals("loose memo", titleAt(list, 0));
		assertEquals("work memo", titleAt(list, 1));
		assertEquals(all.getString(R.string.allmemo), ((TextView) all.findViewById(R.id.btn_title)).getText().toString());
		// A row opened from the All list carries allMemo true.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertTrue(shadowOf(all).getNextStartedActivity().getBooleanExtra("allMemo", false));

		MemoListActivity alarm = open(-2L);
		list = list(alarm);
		assertEquals(2, list.getCount());
		assertEquals("loose memo", titleAt(list, 0));
		assertEquals("secret memo", titleAt(list, 1));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.memo_list_alarm).getVisibility());
		// alarm_mode 1 shows alarm_icon_off and 2 shows alarm_icon_on.
		assertEquals(R.drawable.alarm_icon_off, alarmMark(list, 0));
		assertEquals(R.drawable.alarm_icon_on, alarmMark(list, 1));
		assertEquals(View.GONE, alarm.findViewById(R.id.btn_add_memo).getVisibility());
	}

	private MemoListActivity open(long groupId) {
		return Robolectric.buildActivity(MemoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MemoListActivity.class).putExtra("group_id", groupId)).setup().get();
	}

	private static ListView list(MemoListActivity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// populateItems makes the shadow create rows, so getChildAt returns them without a real
		// layout pass.
		shadowOf(list).populateItems();
		return list;
	}

	private static String titleAt(ListView list, int position) {
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(position).findViewById(R.id.text_memo_title)).getText().toString();
	}

	private static int alarmMark(ListView list, int position) {
		ImageView mark = (ImageView) list.getChildAt(position).findViewById(R.id.memo_list_alarm);
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Unlike MainActivityTest.insertMemo, this sets created_date, letter_theme 1 and a body, and
	 * returns the memo id.
	 */
	public static long insertMemo(long groupId, String title, long created, int alarmMode) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("title", title);
		values.put("body", title + " body");
		values.put("photo_byte", "noProfile");
		values.put("created_date", created);
		values.put("letter_theme", 1);
		values.put("alarm_mode", alarmMode);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(StoryMemo.MemoColumns.CONTENT_URI, values));
	}
}
