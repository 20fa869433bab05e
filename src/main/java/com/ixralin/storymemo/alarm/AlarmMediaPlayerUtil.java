/*
 * Holds a media-store projection with the display name and title columns.
 */
package com.ixralin.storymemo.alarm;

import android.provider.MediaStore;

public class AlarmMediaPlayerUtil {
	public static final String[] ALARM_MEDIA_PLAYER_PROJECTION = 
		new String[] { MediaStore.MediaColumns.DISPLAY_NAME,
						MediaStore.MediaColumns.TITLE,
	};
}
