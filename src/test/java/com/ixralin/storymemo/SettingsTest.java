/*
 * Builds the General settings tab from the intent that SettingsActivity's tab host holds under the
 * General tag, then presses its buttons in turn and reads the Settings preferences each one
 * writes. Turning the password on stores a form that lacks the typed digits; turning it off, after
 * confirming the password, also leaves no group locked. GPS toggles off, the sort choice changes
 * both the button label and the home grid's order, and Help starts HelperActivity.
 */
package com.ixralin.storymemo;

import static com.ixralin.storymemo.MainActivityTest.enterPassword;
import static com.ixralin.storymemo.MainActivityTest.insertGroup;
import static com.ixralin.storymemo.MainActivityTest.pickRow;
import static com.ixralin.storymemo.MainActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixralin.storymemo.widgets.HExtendGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The general settings tab (job 18), started from the intent of SettingsActivity's first tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void passwordOnAndOffGpsSortAndHelp() {
		insertGroup("Zoo", true);
		insertGroup("Art", false);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The tab's content is an intent, used here to build the tab activity by itself.
		android.content.Intent general = shadowOf(shadowOf((android.widget.TabHost) settings.findViewById(android.R.id.tabhost)).getSpecByTag("General")).getContentAsIntent();
		SettingsGeneralTab activity = Robolectric.buildActivity(SettingsGeneralTab.class, general).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);

		activity.findViewById(R.id.tglbtnSettingsPass).performClick();
		Dialog set = ShadowDialog.getLatestDialog();
		((EditText) set.findViewById(R.id.edtSettingsNewPass01)).setText("1234");
		((EditText) set.findViewById(R.id.edtSettingsNewPass02)).setText("1234");
		set.findViewById(R.id.btnOK).performClick();
		assertTrue(prefs.getBoolean("pref_pass_sw", false));
		// The stored value must not contain the typed digits.
		assertFalse(prefs.getString("pref_password", "").contains("1234"));
		assertEquals(activity.getString(R.string.pass_set), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.tglbtnSettingsPass).performClick();
		// Switching off asks for the current password; confirming it clears pref_pass_sw and
		// unlocks Zoo.
		enterPassword("1234");
		assertFalse(prefs.getBoolean("pref_pass_sw", true));
		Cursor locked = activity.getContentResolver().query(StoryMemo.GroupColumns.CONTENT_URI, null, "lock_sw=1", null, null);
		assertEquals(0, locked.getCount());
		locked.close();

		activity.findViewById(R.id.tglbtnSettingsGps).performClick();
		assertFalse(prefs.getBoolean("pref_gps_sw", true));

		activity.findViewById(R.id.btnSettingsSort).performClick();
		// Row 1 is stored as pref_sort_type 1 and shown as By title.
		pickRow(1);
		assertEquals(1, prefs.getInt("pref_sort_type", 0));
		assertEquals("By title", ((TextView) activity.findViewById(R.id.btnSettingsSort)).getText().toString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// First row of the first table inside the grid's first child.
		TableRow firstRow = (TableRow) ((TableLayout) ((android.view.ViewGroup) ((HExtendGridView) main
				.findViewById(R.id.groupViewMain)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		// With title order, Art is expected as the third cell of that row.
		assertEquals(firstRow.getChildAt(2), tile(main.getWindow().getDecorView(), "Art"));

		activity.findViewById(R.id.btnSettingsHelp).performClick();
		// Help starts through the application, so the intent is read from the application's
		// shadow.
		assertEquals(HelperActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
