/*
 * Seeds the memo provider and settings through the content resolver, builds MainActivity, then
 * drives it with synthetic touches and dialog presses and checks counts, started intents, toasts
 * and provider rows. The public static helpers are also used by other test classes in this
 * package: they write rows, find a tile by its shown text, send down/up pairs with looper runs,
 * and answer whichever dialog was shown last.
 */
package com.ixralin.storymemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixralin.storymemo.dialog.ConfirmPassDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home grid (jobs 1, 4 and 5), driven by touches on its tiles as a user gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Uses a fixed icon_index of 3 and returns the row id parsed from the URI the insert returns;
	 * locked sets lock_sw, which makes the tile ask for the password in the tests below.
	 */
	public static long insertGroup(String title, boolean locked) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("icon_index", 3);
		values.put("lock_sw", locked);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(StoryMemo.GroupColumns.CONTENT_URI, values));
	}

	/**
	 * groupId -1 files the memo under no group; a nonzero alarmMode is what the Alarm tile counts,
	 * and 0 means no alarm.
	 */
	public static void insertMemo(long groupId, String title, int alarmMode) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("title", title);
		values.put("body", "");
		values.put("photo_byte", "noProfile");
		values.put("alarm_mode", alarmMode);
		RuntimeEnvironment.getApplication().getContentResolver().insert(StoryMemo.MemoColumns.CONTENT_URI, values);
	}

	/**
	 * commit writes synchronously, so an activity built next already sees the hashed password and
	 * the switch turned on.
	 */
	public static void setPassword(String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
				.putString("pref_password", ConfirmPassDialog.hashPassword(password, null)).putBoolean("pref_pass_sw", true).commit();
	}

	/** The tile of the group with this title, or the All / Alarm tile by the title they show. */
	public static View tile(View root, String title) {
		// Depth-first search for the first TextView whose text equals title.
		if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = tile(((ViewGroup) root).getChildAt(i), title);
				// Returns the nearest enclosing linearGroupFocus container rather than the label,
				// so callers get the whole tile cell; a match with no such container, as for All
				// and Alarm, returns the TextView itself, and no match gives null.
				if (found != null) return root.getId() == R.id.linearGroupFocus ? root : found;
			}
		}
		return null;
	}

	/**
	 * Sharing downTime ties a down and its up into one gesture; x and y of 5 are in the view's own
	 * coordinates.
	 */
	public static void touch(View v, int action, long downTime) {
		v.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	public static void tap(View v) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down);
		touch(v, MotionEvent.ACTION_UP, down);
		// Runs the click that View posts on ACTION_UP, and what it starts, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void longPress(View v) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down);
		// Advancing the paused clock by one second passes the long-press timeout while the finger
		// is down, so the long click fires before the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(v, MotionEvent.ACTION_UP, down);
	}

	/** Picks a row of the latest list dialog, as a tap on it does. */
	public static void pickRow(int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Expects the dialog's custom frame to hold the ListView as its first child.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		// A null view with the row as both position and id reaches the item-click listener as a
		// tap would.
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The latest dialog must be an AlertDialog; the looper run lets the positive handler finish.
	 */
	public static void clickYes() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * No looper run follows, so callers see only what the OK handler does at once.
	 */
	public static void enterPassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtConfirmPass)).setText(password);
		dialog.findViewById(R.id.btnOK).performClick();
	}

	/**
	 * A null selection counts every row; the cursor is closed before returning.
	 */
	public static int count(String table, String selection) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				android.net.Uri.parse("content://" + StoryMemo.AUTHORITY + "/" + table), null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void startShowsTheGroupsWithTheirCountsAndBackAsksToExit() {
		long open = insertGroup("Diary", false);
		long locked = insertGroup("Secret", true);
		insertMemo(open, "a", 0);
		insertMemo(open, "b", 1);
		insertMemo(locked, "c", 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Of the three memos, the one in the locked group is left out of the first number but
		// counted in the second, giving 2/3.
		assertEquals("2/3", ((TextView) activity.findViewById(R.id.txtAllMemo_Cnt)).getText().toString());
		// Only memo b has a nonzero alarm_mode, so the count is 1.
		assertEquals("1", ((TextView) activity.findViewById(R.id.txtAlarmMemo_Cnt)).getText().toString());
		View diary = tile(activity.getWindow().getDecorView(), "Diary");
		assertEquals("2", ((TextView) diary.findViewById(R.id.txtGroupItem_Count)).getText().toString());
		assertEquals(View.INVISIBLE, diary.findViewById(R.id.imgGroupItem_Lock).getVisibility());
		View secret = tile(activity.getWindow().getDecorView(), "Secret");
		assertEquals(View.VISIBLE, secret.findViewById(R.id.imgGroupItem_Lock).getVisibility());

		// Back only opens a confirmation; the activity finishes after Yes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickYes();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmTileIsGreyAndOnlyToastsWithoutAlarms() {
		insertMemo(-1, "a", 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getResources().getColor(R.color.default_group_title_gray),
				((TextView) activity.findViewById(R.id.txtAlarmMemo_Title)).getCurrentTextColor());

		tap(tile(activity.getWindow().getDecorView(), activity.getString(R.string.alarmmemo)));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.no_alarm_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTilesOpensTheirMemoListsAndALockedGroupAsksThePassword() {
		long open = insertGroup("Diary", false);
		long locked = insertGroup("Secret", true);
		setPassword("1234");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();

		tap(tile(root, "Diary"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemoListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(open, started.getLongExtra("group_id", 0));
		// Called by hand as if the started memo list had closed, before the next tile is tapped.
		activity.onResume();

		tap(tile(root, activity.getString(R.string.allmemo)));
		assertEquals(-1, shadowOf(activity).getNextStartedActivity().getLongExtra("group_id", 0));
		activity.onResume();

		tap(tile(root, "Secret"));
		// A wrong password keeps the dialog up with pass_wrong and starts nothing; the right one
		// starts the locked group's list.
		enterPassword("9999");
		assertEquals(activity.getString(R.string.pass_wrong),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPassAlert)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		enterPassword("1234");
		assertEquals(locked, shadowOf(activity).getNextStartedActivity().getLongExtra("group_id", 0));
	}

	@Test
	public void aTapOnAnEmptyCellAfterADoubleTapOnATileOpensNothing() {
		insertGroup("Diary", false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View diary = tile(activity.getWindow().getDecorView(), "Diary");
		tap(diary);
		// Two taps on one tile 100 ms apart still start the memo list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(diary);
		assertEquals(MemoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The second row of the first page holds no tile.
		View grid = activity.findViewById(R.id.groupViewMain);
		long down = SystemClock.uptimeMillis();
		// Down and up go to the grid itself 5 px from its bottom-left corner, inside the empty
		// second row.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, grid.getHeight() - 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, grid.getHeight() - 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deletingALockedGroupAsksThePasswordAndCanDeleteItsMemos() {
		long locked = insertGroup("Secret", true);
		insertMemo(locked, "c", 0);
		insertMemo(-1, "d", 0);
		setPassword("1234");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		longPress(tile(activity.getWindow().getDecorView(), "Secret"));
		// Row 1 of the long-press menu deletes; the locked group first asks the password, then a
		// second list picked at row 1 and Yes remove the group with its memo.
		pickRow(1);
		enterPassword("1234");
		pickRow(1);
		clickYes();

		// The memo in no group survives, so All then reads 1/1.
		assertEquals(0, count("groups", null));
		assertEquals(1, count("memos", null));
		assertEquals(activity.getString(R.string.removegroup_alert2), ShadowToast.getTextOfLatestToast());
		assertNull(tile(activity.getWindow().getDecorView(), "Secret"));
		assertEquals("1/1", ((TextView) activity.findViewById(R.id.txtAllMemo_Cnt)).getText().toString());
	}

	@Test
	public void deletingAGroupKeepsItsMemosUnderNoGroupByDefault() {
		long open = insertGroup("Diary", false);
		insertMemo(open, "a", 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		longPress(tile(activity.getWindow().getDecorView(), "Diary"));
		pickRow(1);
		clickYes();

		// With no further choice made, the group's memo moves to group_id -1 rather than being
		// removed.
		assertEquals(1, count("memos", "group_id=-1"));
		assertFalse(tile(activity.getWindow().getDecorView(), "Diary") != null);
		// The grid's previous cursor was closed, so it no longer watches the groups.
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(StoryMemo.GroupColumns.GROUPMAIN_URI).size());
		assertEquals(activity.getString(R.string.removegroup_alert1), ShadowToast.getTextOfLatestToast());
	}
}
