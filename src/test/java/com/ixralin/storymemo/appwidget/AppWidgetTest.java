/*
 * Drives the home-screen widget flow under Robolectric: a configure activity is started with a
 * widget id, it starts the memo picker for a result, and the picker can in turn start the widget
 * editor. Results do not travel between these activities by themselves in the test, so passResult
 * copies each finished activity's result into the one waiting on it. The widget's drawn views and
 * its rows in the widget table are then checked. The shadow widget manager in mHost is where
 * widgets are created and their views read, and the main looper is idled after saves and deletes
 * so queued redraws run before the views are read.
 */
package com.ixralin.storymemo.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixralin.storymemo.MemoListActivityTest;
import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.writeedit.SMemoWriteEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test reads the shadow manager
	 * through its own field.
	 */
	private final ShadowAppWidgetManager mHost = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

	@Test
	public void placingA2by2WidgetShowsThePickedMemo() {
		// The memo goes in with group -1 and a fixed timestamp; the body asserted below shows
		// insertMemo stores the title followed by " body".
		long memoId = MemoListActivityTest.insertMemo(-1, "Buy milk", 1300000000000L, 2);
		// createWidget registers the id against the provider class and layout, as a launcher
		// would, before any configure activity runs.
		int widgetId = mHost.createWidget(BaseAppWidgetProvider_22.class, R.layout.appwidget_home_screen_2by2);

		// Position 0 picks the first list row, which here is the only memo in the database.
		BaseAppWidgetConfigure configure = place(widgetId, 0);

		ShadowActivity shadow = shadowOf(configure);
		// A configure activity must finish with RESULT_OK and hand back the widget id, or the
		// platform drops the widget.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(widgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		View widget = mHost.getViewFor(widgetId);
		assertEquals("Buy milk", text(widget, R.id.txtTitle));
		assertEquals("Buy milk body", text(widget, R.id.txtBody));
		// The date text is formatted from the memo's timestamp; only its presence is checked, so
		// the test does not depend on the format.
		assertFalse(text(widget, R.id.txtTimeDate).isEmpty());
		// getCreatedFromResId reports which drawable resource the ImageView was set from.
		assertEquals(R.drawable.appwidget_alarm_icon_on_2by2, shadowOf(((ImageView) widget.findViewById(R.id.imgAlarmIcon)).getDrawable()).getCreatedFromResId());
		// Placing writes exactly one row linking this memo to the widget.
		assertEquals(1, widgetRows(memoId));
	}

	@Test
	public void aMemoWrittenFromThePickerIsPlaced() {
		int widgetId = mHost.createWidget(BaseAppWidgetProvider_11.class, R.layout.appwidget_home_screen_1by1);
		// No memo exists yet: it is written from the picker's add button instead of being picked
		// from the list.
		BaseAppWidgetConfigure configure = configure(widgetId);
		Intent listIntent = shadowOf(configure).getNextStartedActivityForResult().intent;
		SubAppWidgetListActivity picker = Robolectric.buildActivity(SubAppWidgetListActivity.class, listIntent).setup().get();
		picker.findViewById(R.id.btn_add_memo).performClick();
		Intent write = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(SubAppWidgetEditActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(widgetId, write.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The editor gets a copy, so changes it makes to its own intent do not reach the request
		// intent handed to passResult later.
		SubAppWidgetEditActivity editor = Robolectric.buildActivity(SubAppWidgetEditActivity.class, new Intent(write)).setup().get();
		((TextView) editor.findViewById(R.id.edit_title)).setText("Call home");
		editor.findViewById(R.id.leftBtn).performClick();
		// Results go back up the chain in order, editor to picker, then picker to configure,
		// matching the two startActivityForResult calls.
		passResult(editor, picker, write);
		passResult(picker, configure, listIntent);
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals("Call home", text(mHost.getViewFor(widgetId), R.id.txtTitle));
	}

	@Test
	public void editingRedrawsEveryWidgetOfTheMemoAndDeletingResetsThem() {
		long memoId = MemoListActivityTest.insertMemo(-1, "Buy milk", 1300000000000L, 0);
		int small = mHost.createWidget(BaseAppWidgetProvider_11.class, R.layout.appwidget_home_screen_1by1);
		// Both widgets are placed on the same memo, so it has two widget rows until one is
		// removed.
		place(small, 0);
		int big = mHost.createWidget(BaseAppWidgetProvider_22.class, R.layout.appwidget_home_screen_2by2);
		place(big, 0);

		// A tap on the widget opens the widget editor; saving there redraws both widgets.
		mHost.getViewFor(big).findViewById(R.id.layoutAppWidget).performClick();
		// The widget's click intent is fired from outside any activity, so the started activity is
		// read from the application's shadow.
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SubAppWidgetEditActivity.class.getName(), edit.getComponent().getClassName());
		SubAppWidgetEditActivity editor = Robolectric.buildActivity(SubAppWidgetEditActivity.class, edit).setup().get();
		((TextView) editor.findViewById(R.id.edit_title)).setText("Buy bread");
		editor.findViewById(R.id.leftBtn).performClick();
		// Without idling, the redraws queued by the save would not have run and both widgets would
		// still show the old title.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Buy bread", text(mHost.getViewFor(small), R.id.txtTitle));
		assertEquals("Buy bread", text(mHost.getViewFor(big), R.id.txtTitle));

		// The host removes the small widget: its row goes.
		new BaseAppWidgetProvider_11().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, small));
		// Only the big widget's row is left, so the count drops from two to one.
		assertEquals(1, widgetRows(memoId));

		// Deleting the memo from the editor's menu resets the widget still showing it.
		SMemoWriteEdit app = Robolectric.buildActivity(SMemoWriteEdit.class, new Intent()
				.putExtra("memo_id", memoId).putExtra("group_id", -1L).putExtra("editState", true)).setup().get();
		shadowOf(app).clickMenuItem(Menu.FIRST + 3);
		shadowOf(Looper.getMainLooper()).idle();
		// A widget whose memo is gone falls back to the placeholder title and body strings.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appwidget_no_title), text(mHost.getViewFor(big), R.id.txtTitle));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appwidget_no_body), text(mHost.getViewFor(big), R.id.txtBody));
	}

	private static int widgetRows(long memoId) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(StoryMemo.AppWidgetColumns.CONTENT_URI,
				null, "memo_id=?", new String[] { String.valueOf(memoId) }, null);
		// The cursor is closed before the count is returned, so repeated calls do not leave
		// cursors open.
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Places the widget as the host does; the list picks the row at position. */
	private BaseAppWidgetConfigure place(int widgetId, int position) {
		BaseAppWidgetConfigure configure = configure(widgetId);
		Intent listIntent = shadowOf(configure).getNextStartedActivityForResult().intent;
		assertEquals(SubAppWidgetListActivity.class.getName(), listIntent.getComponent().getClassName());
		SubAppWidgetListActivity picker = Robolectric.buildActivity(SubAppWidgetListActivity.class, listIntent).setup().get();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// populateItems makes the ListView build its row views, which getChildAt needs before
		// performItemClick can be given a real row.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		passResult(picker, configure, listIntent);
		return configure;
	}

	private static BaseAppWidgetConfigure configure(int widgetId) {
		return Robolectric.buildActivity(BaseAppWidgetConfigure.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
	}

	/**
	 * Copies the result of from into to as if the platform had delivered it for request.
	 */
	private static void passResult(Activity from, Activity to, Intent request) {
		ShadowActivity done = shadowOf(from);
		// Checking isFinishing first makes sure the activity really called finish after setting
		// its result.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, done.getResultCode(), done.getResultIntent());
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
