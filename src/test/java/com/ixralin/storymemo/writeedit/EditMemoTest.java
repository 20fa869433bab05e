/*
 * Exercises editing a stored memo, moving it into another group, deleting it, and the swipe that
 * jumps to a neighbouring memo. Rows are seeded through Host, and the editor is opened the way the
 * memo list opens it. Results are read back from the content provider or from the next activity
 * the editor started. A group with lock_sw 1 is locked: moving into it, by touch or by keys, first
 * shows a ConfirmPassDialog that is checked against the hashed password in the Settings
 * preferences.
 */
package com.ixralin.storymemo.writeedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.dialog.ConfirmPassDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditMemoTest {

	@Test
	public void storedMemoIsEditedMovedIntoALockedGroupWithItsPasswordAndDeleted() {
		// The stored hash is of "1234", so only that text passes the dialog below; commit writes
		// it before the editor is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
				.edit().putString("pref_password", ConfirmPassDialog.hashPassword("1234", null)).commit();
		long secret = Host.addGroup("Secret", 1);
		long home = Host.addGroup("Home", 0);
		long memo = Host.addMemo(home, "Plan");

		SMemoWriteEdit editor = Host.open(memo, home, false);
		assertEquals("Plan", ((TextView) editor.findViewById(R.id.edit_title)).getText().toString());
		assertEquals("Home", ((TextView) editor.findViewById(R.id.group_name)).getText().toString());
		Host.type(editor, "Plan B", "new body", true);

		editor.findViewById(R.id.group_move_btn).performClick();
		Dialog groups = ShadowDialog.getLatestDialog();
		ListView list = (ListView) groups.findViewById(R.id.memo_list_dialog_group_list);
		// Runs pending main-thread work so the group list has rows before getChildAt(0) is used.
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is the locked Secret group, as the assertions below show, so picking it asks for
		// the password instead of moving.
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		ConfirmPassDialog pass = (ConfirmPassDialog) ShadowDialog.getLatestDialog();
		((EditText) pass.findViewById(R.id.edtConfirmPass)).setText("9999");
		pass.findViewById(R.id.btnOK).performClick();
		// A wrong password leaves the memo in its group.
		assertEquals("Home", ((TextView) editor.findViewById(R.id.group_name)).getText().toString());
		((EditText) pass.findViewById(R.id.edtConfirmPass)).setText("1234");
		pass.findViewById(R.id.btnOK).performClick();
		assertFalse(groups.isShowing());
		assertEquals("Secret", ((TextView) editor.findViewById(R.id.group_name)).getText().toString());

		editor.findViewById(R.id.leftBtn).performClick();
		assertEquals("Plan B", Host.memo(memo).getAsString("title"));
		assertEquals("new body", Host.memo(memo).getAsString("body"));
		assertEquals(String.valueOf(secret), Host.memo(memo).getAsString("group_id"));

		editor = Host.open(memo, secret, false);
		// Menu.FIRST + 3 is the option that deletes the memo: the row is gone and the editor
		// finishes.
		shadowOf(editor).clickMenuItem(Menu.FIRST + 3);
		assertNull(Host.memo(memo));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void swipeOpensTheNeighbourInTheSameGroupOrInAllSkippingLockedGroups() {
		long home = Host.addGroup("Home", 0);
		long other = Host.addGroup("Other", 0);
		long locked = Host.addGroup("Locked", 1);
		long a = Host.addMemo(home, "a");
		long b = Host.addMemo(other, "b");
		long c = Host.addMemo(home, "c");
		Host.addMemo(locked, "d");

		// A rightward swipe (x 100 to 400) opens the next memo and a leftward one the previous;
		// with allMemo false only Home's a and c count, so b in Other is skipped.
		assertEquals(c, swipedTo(Host.open(a, home, false), 100, 400));
		assertEquals(a, swipedTo(Host.open(c, home, false), 400, 100));
		// With allMemo true, b lies between a and c; the locked group's d is skipped, so nothing
		// follows c, a toast says so and the editor stays.
		assertEquals(b, swipedTo(Host.open(a, home, true), 100, 400));
		SMemoWriteEdit last = Host.open(c, home, true);
		assertEquals(-1, swipedTo(last, 100, 400));
		assertEquals(last.getString(R.string.firstMemo), ShadowToast.getTextOfLatestToast());
		assertFalse(last.isFinishing());
	}

	@Test
	public void aLockedGroupPickedWithTheKeysAsksItsPassword() {
		long home = Host.addGroup("Home", 0);
		for (int g = 1; g < 10; g++) Host.addGroup("Group " + g, g == 6 ? 1 : 0);
		SMemoWriteEdit editor = Host.open(Host.addMemo(home, "Plan"), home, false);
		editor.findViewById(R.id.group_move_btn).performClick();
		Dialog groups = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		groups.findViewById(R.id.memo_list_dialog_group_list).requestFocus();
		// Six presses down from row 0 reach row 6, the locked Group 6; the centre key then picks
		// it, and a password dialog must follow.
		for (int row = 0; row < 6; row++) press(groups, KeyEvent.KEYCODE_DPAD_DOWN);
		press(groups, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmPassDialog);
		assertEquals("Home", ((TextView) editor.findViewById(R.id.group_name)).getText().toString());
	}

	private static void press(Dialog dialog, int key) {
		// Each press is a down then an up, and the looper is idled so the list handles it before
		// the next press.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Flings a finger across the editor; gives the memo the next editor opens, or -1. */
	private static long swipedTo(Activity editor, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share down time t and y 300; only x moves, through the midpoint, within
		// 20 ms.
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
		Intent next = shadowOf(editor).getNextStartedActivity();
		// No started activity means the swipe found no neighbour; otherwise the editor must finish
		// and open the neighbour in edit mode.
		if (next == null) return -1;
		assertTrue(editor.isFinishing());
		assertTrue(next.getBooleanExtra("editState", false));
		return next.getLongExtra("memo_id", 0);
	}
}
