/*
 * Writes a new memo into one group through the editor and checks the stored row. An empty save
 * shows a toast and keeps the editor open, and a cancelled EditContent leaves the title empty. The
 * theme picked from the grid, the group, and a month and year taken from created_date are saved
 * with the typed text.
 */
package com.ixralin.storymemo.writeedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.GridView;
import android.widget.TextView;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.dialog.LetterThemeIconDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteMemoTest {

	@Test
	public void typedTitleBodyAndThemeAreSavedAsANewMemoOfTheGroup() {
		long group = Host.addGroup("Work", 0);
		SMemoWriteEdit editor = Host.open(0, group, false);

		editor.findViewById(R.id.leftBtn).performClick();
		assertEquals(editor.getString(R.string.noTitleContent), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		Host.type(editor, "Shopping", "milk", false);
		TextView title = (TextView) editor.findViewById(R.id.edit_title);
		// Cancel leaves the title as it was, empty.
		assertEquals("", title.getText().toString());
		Host.type(editor, "Shopping", "milk, bread", true);
		assertEquals("Shopping", title.getText().toString());

		editor.findViewById(R.id.letter_theme_btn).performClick();
		LetterThemeIconDialog themes = (LetterThemeIconDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) themes.findViewById(R.id.gridGroupIcons);
		// Picking grid position 2 stores letter_theme as 2.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

		editor.findViewById(R.id.leftBtn).performClick();
		assertTrue(editor.isFinishing());
		ContentValues memo = Host.memo(Host.lastMemoId());
		assertEquals("Shopping", memo.getAsString("title"));
		assertEquals("milk, bread", memo.getAsString("body"));
		assertEquals("2", memo.getAsString("letter_theme"));
		assertEquals(String.valueOf(group), memo.getAsString("group_id"));
		Calendar made = Calendar.getInstance();
		made.setTimeInMillis(memo.getAsLong("created_date"));
		// The expected text is Calendar's zero-based month, a comma and the year; a memo made in
		// March gives "2, " followed by the year.
		assertEquals(made.get(Calendar.MONTH) + ", " + made.get(Calendar.YEAR), memo.getAsString("created_month_year"));
	}
}
