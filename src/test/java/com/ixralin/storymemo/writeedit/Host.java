package com.ixralin.storymemo.writeedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the tests do as the user and as the host: rows to start from, the editor opened as the memo list opens it. */
class Host {

	/**
	 * The host's media store: one picked image row for the album (none while ROW is empty); a
	 * scanned file gets the content uri that the platform then hands the camera in place of an old
	 * app's file uri.
	 */
	public static class Media extends ContentProvider {
		static final Map<String, Object> ROW = new HashMap<String, Object>();
		static File scanned;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) values[i] = ROW.get(projection[i]);
			if (!ROW.isEmpty()) c.addRow(values);
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static long addGroup(String title, int lock) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("icon_index", 0);
		v.put("lock_sw", lock);
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(StoryMemo.GroupColumns.CONTENT_URI, v).getLastPathSegment());
	}

	static long addMemo(long groupId, String title) {
		ContentValues v = new ContentValues();
		v.put("group_id", groupId);
		v.put("title", title);
		v.put("body", title + " body");
		v.put("photo_byte", "noProfile");
		v.put("created_date", System.currentTimeMillis());
		v.put("letter_theme", 0);
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(StoryMemo.MemoColumns.CONTENT_URI, v).getLastPathSegment());
	}

	/** The memo row's columns, or null when it is gone. */
	static ContentValues memo(long id) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				StoryMemo.MemoColumns.CONTENT_URI, null, "_id=?", new String[] { String.valueOf(id) }, null);
		ContentValues v = null;
		if (c.moveToFirst()) {
			v = new ContentValues();
			for (int i = 0; i < c.getColumnCount(); i++)
				if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) v.put(c.getColumnName(i), c.getDouble(i));
				else v.put(c.getColumnName(i), c.getString(i));
		}
		c.close();
		return v;
	}

	static long lastMemoId() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				StoryMemo.MemoColumns.CONTENT_URI, new String[] { "_id" }, null, null, "_id DESC");
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** Opens the editor with the extras the memo list sends; memoId 0 writes a new memo. */
	static SMemoWriteEdit open(long memoId, long groupId, boolean allMemo) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SMemoWriteEdit.class);
		if (memoId != 0) i.putExtra("memo_id", memoId);
		i.putExtra("group_id", groupId);
		i.putExtra("editState", memoId != 0);
		i.putExtra("allMemo", allMemo);
		ActivityController<SMemoWriteEdit> c = Robolectric.buildActivity(SMemoWriteEdit.class, i).setup();
		SHOWN.put(c.get(), c);
		return c.get();
	}

	/** Turns the device: the editor is built again from the state it saved. */
	static SMemoWriteEdit rotate(SMemoWriteEdit editor) {
		ActivityController<SMemoWriteEdit> c = SHOWN.remove(editor).recreate();
		SHOWN.put(c.get(), c);
		return c.get();
	}

	private static final Map<Activity, ActivityController<SMemoWriteEdit>> SHOWN = new HashMap<Activity, ActivityController<SMemoWriteEdit>>();

	/** The started screen has covered the editor; it answers, and the editor comes back as the platform brings it. */
	static void answer(SMemoWriteEdit editor, Intent request, int resultCode, Intent data) {
		ActivityController<SMemoWriteEdit> c = SHOWN.get(editor);
		c.pause().stop().restart();
		shadowOf(editor).receiveResult(request, resultCode, data);
		c.resume();
	}

	/** Taps the write button, types in EditContent, presses done or cancel and hands its result back. */
	static void type(SMemoWriteEdit editor, String title, String body, boolean done) {
		editor.findViewById(R.id.memo_write_btn).performClick();
		Intent request = shadowOf(editor).getNextStartedActivity();
		EditContent content = Robolectric.buildActivity(EditContent.class, request).setup().get();
		((EditText) content.findViewById(R.id.edit_title)).setText(title);
		((EditText) content.findViewById(R.id.edit_content)).setText(body);
		content.findViewById(done ? R.id.leftBtn : R.id.rightBtn).performClick();
		ShadowActivity result = shadowOf(content);
		answer(editor, request, result.getResultCode(), result.getResultIntent());
	}

	/** What the host gives the photo and map jobs: a mounted card, a media store and memory above the 60 MB mark. */
	static void mountCardWithMemory() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 200L * 1024 * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
	}

	/** A real small JPEG of the given size, as a camera or gallery writes it. */
	static byte[] jpeg(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) image.setRGB(x, y, x * 0x030000 + y * 0x000300 + 0x80);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Taps the camera button and answers the capture intent with a JPEG written to its EXTRA_OUTPUT. */
	static void takePhoto(SMemoWriteEdit editor, int width, int height) throws IOException {
		editor.findViewById(R.id.camera_photo_btn).performClick();
		Intent capture = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals("content://media/external/images/media/1", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		Files.write(Media.scanned.toPath(), jpeg(width, height));
		answer(editor, capture, Activity.RESULT_OK, null);
	}

	/** The photo_byte text back as the bitmap it holds (Latin-1: one char a byte). */
	static Bitmap photo(String photoByte) {
		byte[] bytes = photoByte.getBytes(StandardCharsets.ISO_8859_1);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	static Bitmap shown(Activity activity, int imageViewId) {
		Drawable d = ((ImageView) activity.findViewById(imageViewId)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** The list an AdvertisementDialog shows its rows in. */
	static ListView list(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	static void pickRow(Dialog dialog, int position) {
		ListView rows = list(dialog.getWindow().getDecorView());
		rows.performItemClick(null, position, position);
	}
}
