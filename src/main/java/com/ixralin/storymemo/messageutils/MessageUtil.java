package com.ixralin.storymemo.messageutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * Hands a memo to the messaging app: the text as sms_body and EXTRA_TEXT, the photo (if any) as a
 * JPEG file attached through EXTRA_STREAM.
 */
public class MessageUtil {
	private static final String TAG = "MessageUtil";
	private Activity mActivity;

	public MessageUtil(Activity activity) {
		mActivity = activity;
	}

	public void sendMessage(String title, String body, String photoData) {
		String message = title + "\n" + body;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra("sms_body", message);
		intent.putExtra(Intent.EXTRA_TEXT, message);

		if (!photoData.equals("noProfile")) {
			// The photo is stored as a Latin-1 string, one char per byte, as PhotoEditorUtil writes it.
			byte[] byteImg = EncodingUtils.getBytes(photoData, "ISO-8859-1");
			// Each message overwrites the file; the messaging app reads it after we return.
			File photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/" + mActivity.getPackageName() + "/files/smemo_mms_photo.jpg");
			photoFile.getParentFile().mkdirs();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(photoFile);
				fos.write(byteImg);
			} catch (IOException e) {
				Log.e(TAG, "sendMessage(): the photo could not be written", e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
			intent.setType("image/jpeg");
		} else {
			intent.setType("text/plain");
		}

		mActivity.startActivity(intent);
	}
}
