/*
 * Robolectric tests that drive MainActivity, AddGroupActivity and EditGroupActivity through clicks
 * and dialogs. They then check toasts, dialog alerts, the stored password and the groups table.
 * The helpers read the first groups row and fill the latest new-password dialog; insertGroup,
 * setPassword and enterPassword come from MainActivityTest.
 */
package com.ixralin.storymemo;

import static com.ixralin.storymemo.MainActivityTest.enterPassword;
import static com.ixralin.storymemo.MainActivityTest.insertGroup;
import static com.ixralin.storymemo.MainActivityTest.setPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixralin.storymemo.dialog.ConfirmPassDialog;
import com.ixralin.storymemo.widgets.PassiveToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding and editing a group (jobs 2 and 3).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	/**
	 * Reads title, icon_index and lock_sw of the first row with no sort order, so the checks hold
	 * when the test has made a single group. The cursor is not closed.
	 */
	private static Cursor groups() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(StoryMemo.GroupColumns.CONTENT_URI,
				new String[] { "title", "icon_index", "lock_sw" }, null, null, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * Works on ShadowDialog.getLatestDialog(), so a password dialog must already be open; pressing
	 * btnOK lets the dialog check the two entries.
	 */
	private static void setNewPassword(String first, String second) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtSettingsNewPass01)).setText(first);
		((EditText) dialog.findViewById(R.id.edtSettingsNewPass02)).setText(second);
		dialog.findViewById(R.id.btnOK).performClick();
	}

	@Test
	public void addGroupAsksForATitleSetsAPasswordForTheLockAndSaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imgAddGroupBtn).performClick();
		// The add button's started intent is replayed into AddGroupActivity, so it gets the same
		// extras MainActivity sent.
		Intent started = shadowOf(main).getNextStartedActivity();
		AddGroupActivity activity = Robolectric.buildActivity(AddGroupActivity.class, started).setup().get();

		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(activity.getString(R.string.addgroup_save_alert1), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.edtGroupTitle)).setText(" Travel ");
		activity.findViewById(R.id.ibtnGroupIcon).performClick();
		GridView icons = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridGroupIcons);
		// Picking grid position 5 must store icon_index 5.
		icons.performItemClick(null, 5, 5);

		PassiveToggle lock = (PassiveToggle) activity.findViewById(R.id.tglbtnGroupLock);
		// Clicking the lock opens the new-password dialog; the toggle turns checked only when two
		// equal entries are accepted.
		lock.performClick();
		setNewPassword("1234", "4321");
		// Fetched once, because the same dialog stays open after each refused entry. Its
		// txtPassAlert shows why: first pass_mismatch for unequal entries, then pass_short for
		// "12".
		TextView alert = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPassAlert);
		assertEquals(activity.getString(R.string.pass_mismatch), alert.getText().toString());
		setNewPassword("12", "12");
		assertEquals(activity.getString(R.string.pass_short), alert.getText().toString());
		setNewPassword("1234", "1234");
		assertTrue(lock.isChecked());
		String saved = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("pref_password", null);
		// Hashing "1234" with hashPassword against the stored value must give that value back.
		assertEquals(saved, ConfirmPassDialog.hashPassword("1234", saved));

		activity.findViewById(R.id.btnSave).performClick();
		assertTrue(activity.isFinishing());
		Cursor c = groups();
		// The leading and trailing spaces of " Travel " are not saved.
		assertEquals("Travel", c.getString(0));
		assertEquals(5, c.getInt(1));
		// lock_sw is 1 for a locked group.
		assertEquals(1, c.getInt(2));
		assertEquals(activity.getString(R.string.addgroup_save_alert2, "Travel"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEleventhGroupIsRefused() {
		// Ten groups already exist, so the add button starts no activity and toasts limit_group
		// filled with "10".
		for (int i = 0; i < 10; i++) insertGroup("g" + i, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imgAddGroupBtn).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.limit_group, "10"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editGroupLoadsItUnlocksWithThePasswordAndSaves() {
		long id = insertGroup("Secret", true);
		setPassword("1234");
		EditGroupActivity activity = Robolectric.buildActivity(EditGroupActivity.class,
				new Intent().putExtra("group_id", id)).setup().get();
		EditText title = (EditText) activity.findViewById(R.id.edtGroupTitle);
		assertEquals("Secret", title.getText().toString());
		PassiveToggle lock = (PassiveToggle) activity.findViewById(R.id.tglbtnGroupLock);
		assertTrue(lock.isChecked());

		title.setText("");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(activity.getString(R.string.editgroup_save_alert1), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Turning a locked group's lock off asks for the stored password: "0000" leaves it
		// checked, and "1234" clears it.
		lock.performClick();
		enterPassword("0000");
		assertTrue(lock.isChecked());
		enterPassword("1234");
		assertFalse(lock.isChecked());
		title.setText("Open");
		activity.findViewById(R.id.btnSave).performClick();

		Cursor c = groups();
		assertEquals("Open", c.getString(0));
		// No icon was picked in this test, yet icon_index must read 3 after saving.
		assertEquals(3, c.getInt(1));
		assertEquals(0, c.getInt(2));
	}
}
