package com.ixralin.storymemo.cyworld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one memo (extra memoId) to the Cyworld board. The screen shows the memo's title; its
 * upload button posts title, body and photo in UploadTask, toasts the outcome and closes. The
 * board's base URL is the system property cyworld.api.url, the real host by default.
 */
public class NateMain extends Activity {
	private static final String TAG = "NateMain";
	public static final String CYWORLD_API_URL = "http://api.cyworld.com/";

	private String mTitle = "";
	private String mBody = "";
	private String mPhoto = "noProfile";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyworld_connect);

		long memoId = getIntent().getLongExtra("memoId", -1);
		Cursor curs = managedQuery(StoryMemo.MemoColumns.CONTENT_URI, new String[] { "_id", "title", "body", "photo_byte" },
				"_id = ?", new String[] { String.valueOf(memoId) }, "modified DESC");
		if (curs.moveToFirst()) {
			mTitle = curs.getString(curs.getColumnIndex("title"));
			mBody = curs.getString(curs.getColumnIndex("body"));
			mPhoto = curs.getString(curs.getColumnIndex("photo_byte"));
		}
		((TextView) findViewById(R.id.main_title)).setText(mTitle);
	}

	/** The upload button's onClick. */
	public void upload(View view) {
		new UploadTask().execute();
	}

	/** True when the board answers 200. The photo goes as its Latin-1 string, as it is stored. */
	private boolean post() {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			form.append("title=").append(URLEncoder.encode(mTitle, "UTF-8"));
			form.append("&body=").append(URLEncoder.encode(mBody == null ? "" : mBody, "UTF-8"));
			if (mPhoto != null && !mPhoto.equals("noProfile")) {
				form.append("&photo=").append(URLEncoder.encode(mPhoto, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(System.getProperty("cyworld.api.url", CYWORLD_API_URL) + "board/write").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(TAG, "post(): the upload failed", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	class UploadTask extends AsyncTask<Void, Integer, Boolean> {
		private ProgressDialog mPrgDlg;

		@Override
		protected void onPreExecute() {
			mPrgDlg = ProgressDialog.show(NateMain.this, getString(R.string.processing), getString(R.string.process_wait));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return post();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mPrgDlg.dismiss();
			Toast.makeText(NateMain.this, result ? R.string.upload_success : R.string.upload_fail, Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
