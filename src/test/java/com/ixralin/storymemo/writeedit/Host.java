package com.ixralin.storymemo.writeedit;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the tests do as the user and as the host: rows to start from, the editor opened as the memo list opens it. */
class Host {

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
			for (int i = 0; i < c.getColumnCount(); i++) v.put(c.getColumnName(i), c.getString(i));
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
		return Robolectric.buildActivity(SMemoWriteEdit.class, i).setup().get();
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
		shadowOf(editor).receiveResult(request, result.getResultCode(), result.getResultIntent());
	}
}
