package com.ixralin.storymemo.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Plays the alarm tone that AlarmAlert asks for (action Alarms.ALARM_ALERT_ACTION) until
 * AlarmAlert stops the service: extra Alarms.INTENT_RINGTONE_URI is the tone, or "silent", and
 * extra Alarms.INTENT_RINGTONE_TYPE holds AlarmUtil.RINGTONE (play) and AlarmUtil.VIBRATE bits.
 */
public class AlarmToneService extends Service {
	/**
	 * Off and on times in milliseconds, repeated from the start while the alarm rings.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 500, 500 };

	private AlarmMediaPlayer mMediaPlayer = null;
	private Vibrator mVibrator = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second alarm replaces the tone of the first.
		stopTone();

		if (intent != null) {
			String uriString = intent.getStringExtra(Alarms.INTENT_RINGTONE_URI);
			int type = intent.getIntExtra(Alarms.INTENT_RINGTONE_TYPE, 0);

			if ((type & AlarmUtil.RINGTONE) != 0 && uriString != null
					&& !Alarms.ALARM_ALERT_SILENT.equals(uriString)) {
				try {
					mMediaPlayer = new AlarmMediaPlayer(this, Uri.parse(uriString));
					mMediaPlayer.setLooping(true);
					mMediaPlayer.play();
				} catch (Exception e) {
					// MediaPlayer.create gives no player for a tone it cannot open.
					Log.e("AlarmToneService: cannot play [" + uriString + "]", e);
					mMediaPlayer = null;
				}
			}

			if ((type & AlarmUtil.VIBRATE) != 0) {
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(VIBRATE_PATTERN, 0);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopTone();
		super.onDestroy();
	}

	private void stopTone() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
	}
}
