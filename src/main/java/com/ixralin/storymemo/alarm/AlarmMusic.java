/*
 * Holds a track list as three parallel arrays of equal length, filled slot by slot with setInfo();
 * id, title and content Uri share one index.
 */
package com.ixralin.storymemo.alarm;

import android.net.Uri;
import android.provider.MediaStore;

public class AlarmMusic {
	private String[] TITLE;
	private long[]   ID;		// MediaStore._ID
	private Uri[]    URI;

	public AlarmMusic(int count) {
		ID    = new long[count];
		TITLE = new String[count];
		URI   = new Uri[count];
	}
	
	public void setInfo(int idx, long id, String title) {
		ID[idx]    = id;
		TITLE[idx] = title;
		
		// content URI of the track in the external audio collection
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// For id 42 this gives the external audio collection Uri with "/42" appended.
		URI[idx] = Uri.withAppendedPath(base, Long.toString(id));
	}

	public long[] getID() {
		return ID;
	}
	
	public String[] getTitle() {
		return TITLE;
	}

	public String getTitle(int idx) {
		// A negative index gives null, an index at or above count throws, and slots never filled
		// hold null.
		return (idx < 0) ? null : TITLE[idx];
	}

	public Uri[] getUri() {
		return URI;
	}
	
	public Uri getUri(int idx) {
		return (idx < 0) ? null : URI[idx];
	}

}
