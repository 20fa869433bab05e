/*
 * Checks the settings export and import tabs against a memory card simulated by Robolectric.
 * Before each test the card is mounted and its block counts are registered. Each test then presses
 * a tab button and polls the tab's state text until the background copy shows complete or error.
 * The database file is compared byte for byte with its copy in the backup folder, and group titles
 * read through the content provider show which database is live after an import. Import and file
 * deletion both go through a yes/no dialog answered by clickYes.
 */
package com.ixralin.storymemo.backup;

import static com.ixralin.storymemo.MainActivityTest.clickYes;
import static com.ixralin.storymemo.MainActivityTest.insertGroup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Export (job 19) and import and delete (job 20) of the database on the memory card.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	/**
	 * The backup folder under StoryMemo.BACKUP_DIR on the card; tests check that it is made,
	 * written or left absent.
	 */
	private File mBackupDir;

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats gives the card's StatFs values as total, free and available blocks, so a
		// space query on the card reports room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		mBackupDir = new File(Environment.getExternalStorageDirectory(), StoryMemo.BACKUP_DIR);
	}

	/** Runs the tab's AsyncTask to its end, as the main thread would, and checks the state it shows. */
	private static void waitFor(Activity activity, int stateId, int shownId) throws InterruptedException {
		TextView state = (TextView) activity.findViewById(stateId);
		// Polls up to 200 times at 20 ms, about four seconds, idling the main looper each round so
		// the task's result reaches the state text; on timeout the assertion below fails showing
		// the last text.
		for (int i = 0; i < 200 && !activity.getString(shownId).equals(state.getText().toString()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(shownId), state.getText().toString());
	}

	private static String groupTitles(Activity activity) {
		Cursor c = activity.getContentResolver().query(StoryMemo.GroupColumns.GROUPMAIN_URI, null, null, null, null);
		StringBuilder titles = new StringBuilder();
		// Column 1 of each row is taken as the group title; titles are joined with spaces in
		// cursor order, so two groups read as "Old New" in that order.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) titles.append(c.getString(1)).append(' ');
		c.close();
		return titles.toString().trim();
	}

	@Test
	public void exportCopiesTheDatabaseToTheCard() throws Exception {
		// One group makes the database differ from a fresh one before it is copied.
		insertGroup("Diary", false);
		SettingsBackupTab activity = Robolectric.buildActivity(SettingsBackupTab.class).setup().get();
		activity.findViewById(R.id.btnStartExport).performClick();
		waitFor(activity, R.id.txtExportState, R.string.complete);

		File[] backups = mBackupDir.listFiles();
		assertEquals(1, backups.length);
		// The backup name is the date and time as eight digits, an underscore and six digits, with
		// the .smemo extension.
		assertTrue(backups[0].getName().matches("\\d{8}_\\d{6}\\.smemo"));
		// The export is a raw byte copy of the database file.
		assertArrayEquals(Files.readAllBytes(activity.getDatabasePath(StoryMemo.DATABASE_NAME).toPath()),
				Files.readAllBytes(backups[0].toPath()));
	}

	@Test
	public void exportWithoutACardOnlyToasts() {
		// Set after mountCard has run, so only this test sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SettingsBackupTab activity = Robolectric.buildActivity(SettingsBackupTab.class).setup().get();
		activity.findViewById(R.id.btnStartExport).performClick();
		assertEquals(activity.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		// Without a card the tab only toasts and never creates the backup folder.
		assertFalse(mBackupDir.exists());
	}

	@Test
	public void exportThatCannotWriteShowsAnError() throws Exception {
		// A file stands where the backup folder would be made.
		Files.write(mBackupDir.toPath(), new byte[0]);
		SettingsBackupTab activity = Robolectric.buildActivity(SettingsBackupTab.class).setup().get();
		activity.findViewById(R.id.btnStartExport).performClick();
		// The empty file in the folder's place keeps the folder from being made, so the copy fails
		// and the state shows error.
		waitFor(activity, R.id.txtExportState, R.string.error);
	}

	@Test
	public void importOfAMissingBackupKeepsTheDatabaseAndOfASmallOneCopiesIt() throws Exception {
		insertGroup("Kept", false);
		mBackupDir.mkdirs();
		File gone = new File(mBackupDir, "20260101_090000.smemo");
		Files.write(gone.toPath(), new byte[0]);
		// The tab is built while the file exists, so its list holds that name; the file is then
		// deleted so the import reads a file that is gone.
		SettingsRestoreTab activity = Robolectric.buildActivity(SettingsRestoreTab.class).setup().get();
		gone.delete();
		activity.findViewById(R.id.btnStartImport).performClick();
		clickYes();
		waitFor(activity, R.id.txtImportState, R.string.error);
		// After the failed import the group written before is still there.
		assertEquals("Kept", groupTitles(activity));

		// A backup under one 512-byte chunk is copied whole.
		activity.getSharedPreferences("Settings", 0).edit().putBoolean("pref_pass_sw", true).commit();
		// The file reappears under the same name, which the tab's list still holds, now with 100
		// bytes.
		Files.write(gone.toPath(), new byte[100]);
		activity.findViewById(R.id.btnStartImport).performClick();
		clickYes();
		waitFor(activity, R.id.txtImportState, R.string.complete);
		// The database file ends exactly 100 bytes long, so nothing of the old database remains
		// past the copied bytes.
		assertEquals(100, activity.getDatabasePath(StoryMemo.DATABASE_NAME).length());
	}

	@Test
	public void importReplacesTheDatabaseUnlockedAndDeleteRemovesTheFile() throws Exception {
		// "Old" goes in with insertGroup's flag set; after the import no row matches lock_sw=1.
		insertGroup("Old", true);
		SettingsBackupTab backup = Robolectric.buildActivity(SettingsBackupTab.class).setup().get();
		backup.findViewById(R.id.btnStartExport).performClick();
		waitFor(backup, R.id.txtExportState, R.string.complete);
		File saved = mBackupDir.listFiles()[0];
		// Once the backup is taken, the live groups are replaced, so a working import must bring
		// back Old and drop New.
		backup.getContentResolver().delete(StoryMemo.GroupColumns.CONTENT_URI, null, null);
		insertGroup("New", false);

		SettingsRestoreTab activity = Robolectric.buildActivity(SettingsRestoreTab.class).setup().get();
		// The home grid was read last, as when the user comes from it to the settings.
		assertEquals("New", groupTitles(activity));
		Spinner files = (Spinner) activity.findViewById(R.id.spinnerFileList);
		// The tab lists backups by name without the .smemo extension and has the one just exported
		// selected.
		assertEquals(saved.getName().replace(".smemo", ""), files.getSelectedItem());
		activity.findViewById(R.id.btnStartImport).performClick();
		clickYes();
		waitFor(activity, R.id.txtImportState, R.string.complete);
		assertEquals("Old", groupTitles(activity));
		Cursor locked = activity.getContentResolver().query(StoryMemo.GroupColumns.CONTENT_URI, null, "lock_sw=1", null, null);
		assertEquals(0, locked.getCount());
		locked.close();

		activity.findViewById(R.id.btnFileDelete).performClick();
		clickYes();
		assertFalse(saved.exists());
		// With its only backup deleted, the file list is disabled because nothing is left to
		// choose.
		assertFalse(files.isEnabled());
	}
}
