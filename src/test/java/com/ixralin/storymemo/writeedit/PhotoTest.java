/*
 * Covers the memo's photo from camera capture through storage, display and the full-screen viewer,
 * then replacement from the album. Host.mountCardWithMemory gives the editor a card, a media store
 * and enough memory. takePhoto answers the capture, while album picks are answered with a content
 * uri that Host.Media resolves from its ROW map. photo_byte holds the JPEG as Latin-1 text, and
 * Host.photo turns it back into a bitmap for size checks.
 */
package com.ixralin.storymemo.writeedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Test
	public void cameraPhotoIsStoredShownAndViewedThenReplacedFromTheAlbum() throws Exception {
		Host.mountCardWithMemory();
		long group = Host.addGroup("Trips", 0);
		SMemoWriteEdit editor = Host.open(0, group, false);
		Host.type(editor, "Beach", "", true);
		Host.takePhoto(editor, 640, 480);
		assertNotNull(Host.shown(editor, R.id.photo_myprofile));
		editor.findViewById(R.id.leftBtn).performClick();

		long memo = Host.lastMemoId();
		Bitmap stored = Host.photo(Host.memo(memo).getAsString("photo_byte"));
		// The 640 pixel wide capture is stored 320 wide; reopening and the viewer show that same
		// width.
		assertEquals(320, stored.getWidth());
		editor = Host.open(memo, group, false);
		assertEquals(320, Host.shown(editor, R.id.photo_myprofile).getWidth());

		editor.findViewById(R.id.photo_myprofile).performClick();
		Intent view = shadowOf(editor).getNextStartedActivity();
		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
		assertEquals(320, Host.shown(viewer, R.id.imgPhotoView).getWidth());

		File picked = new File(Environment.getExternalStorageDirectory(), "pick.jpg");
		Files.write(picked.toPath(), Host.jpeg(300, 600));
		// The media row points at a 300 by 600 file on the card and carries a position, which the
		// save below copies into gps_latitude.
		Host.Media.ROW.put(MediaStore.Images.Media.DATA, picked.getPath());
		Host.Media.ROW.put(MediaStore.Images.Media.LATITUDE, 48.8584);
		Host.Media.ROW.put(MediaStore.Images.Media.LONGITUDE, 2.2945);
		editor.findViewById(R.id.photo_myprofile).performLongClick();
		// Long press opens a list; its row 0 leads to a second list whose row 1 starts the
		// ACTION_PICK request.
		Host.pickRow(ShadowDialog.getLatestDialog(), 0);
		Host.pickRow(ShadowDialog.getLatestDialog(), 1);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Host.answer(editor, pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		editor.findViewById(R.id.leftBtn).performClick();

		ContentValues saved = Host.memo(memo);
		// The 300 pixel wide pick is stored 150 wide.
		assertEquals(150, Host.photo(saved.getAsString("photo_byte")).getWidth());
		assertEquals(48.8584, saved.getAsDouble("gps_latitude"), 1e-9);
	}

	@Test
	public void storedPhotoStaysThroughARotationAndAlbumPicksThatCannotBeRead() throws Exception {
		Host.mountCardWithMemory();
		long group = Host.addGroup("Trips", 0);
		long memo = Host.addMemo(group, "Beach");
		ContentValues photo = new ContentValues();
		// The photo goes straight into the row as Latin-1 text, one char per byte.
		photo.put("photo_byte", new String(Host.jpeg(200, 100), StandardCharsets.ISO_8859_1));
		RuntimeEnvironment.getApplication().getContentResolver().update(StoryMemo.MemoColumns.CONTENT_URI, photo, "_id=" + memo, null);
		// Rotation rebuilds the editor from its saved state, and the 200 wide stored image must
		// still show.
		SMemoWriteEdit editor = Host.rotate(Host.open(memo, group, false));
		assertEquals(200, Host.shown(editor, R.id.photo_myprofile).getWidth());

		Host.Media.ROW.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath());
		// A row naming a missing file, then no row at all, each bring up the not-found dialog; the
		// second pick shows the same dialog again.
		pickFromAlbum(editor);
		Dialog notFound = ShadowDialog.getLatestDialog();
		assertTrue(notFound.isShowing());
		notFound.dismiss();
		Host.Media.ROW.clear();
		pickFromAlbum(editor);
		assertTrue(notFound.isShowing());

		// With the app's cache folder on the card, the save after the failed picks must keep the
		// stored photo unchanged.
		new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixralin.storymemo/files/cache").mkdirs();
		editor.findViewById(R.id.leftBtn).performClick();
		assertEquals(photo.getAsString("photo_byte"), Host.memo(memo).getAsString("photo_byte"));
	}

	private static void pickFromAlbum(SMemoWriteEdit editor) {
		editor.findViewById(R.id.album_photo_btn).performClick();
		Host.answer(editor, shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
	}
}
