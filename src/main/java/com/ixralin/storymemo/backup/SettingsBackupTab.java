/*
 * Settings tab that copies the app's database file to a timestamped file in an SMemo_Backup folder
 * on external storage. A click checks that storage is mounted and has room, then starts
 * ExportDatabaseTask. The task disables the button, copies in 512-byte chunks on a worker thread
 * while sending percentages to the progress bar, then on the UI thread shows success or error, the
 * file name and elapsed seconds, and enables the button again. An empty output name is how the
 * copy tells the result display that it failed.
 */
package com.ixralin.storymemo.backup;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsBackupTab extends Activity {
	
	private static final String TAG = "SettingsBackupTab";
	private Button mBtnStartExport;
	
	private static final int BUFFER_SIZE = 512;
	
	private ProgressBar mProgressBar;
	private TextView mTextState;
	private TextView mTextElapsedTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_backup_tab);
		Log.e(TAG, "onCreate()");
		
		mTextState = (TextView) findViewById(R.id.txtExportState);
		mTextElapsedTime = (TextView) findViewById(R.id.txtElapsedTime);
		mProgressBar = (ProgressBar) findViewById(R.id.progressExport);
		mBtnStartExport = (Button) findViewById(R.id.btnStartExport);
		
		mTextState.setText("");
		mTextElapsedTime.setText("");
		
		// Korean locale gets its own button artwork; onResume repeats the same choice.
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
    	      mBtnStartExport.setBackgroundResource(R.drawable.group_settings_export_btn_ko);
    	} else {
    		mBtnStartExport.setBackgroundResource(R.drawable.group_settings_export_btn);
    	}
		
		mBtnStartExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MemoryUtil.isExternalMemoryAvailable()) {
					File internalDB = getDatabasePath(StoryMemo.DATABASE_NAME);
					
					// Requires a 100-byte margin: a 40,000-byte database needs more than 40,100
					// free bytes.
					if (MemoryUtil.getAvailableExternalMemorySize() > internalDB.length() + 100) {
						// sdcard has enough space
						new ExportDatabaseTask().execute();
					} else {
						Toast.makeText(SettingsBackupTab.this, R.string.backup_freespace_alert, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SettingsBackupTab.this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) 
      	      mBtnStartExport.setBackgroundResource(R.drawable.group_settings_export_btn_ko);
      	else
      		mBtnStartExport.setBackgroundResource(R.drawable.group_settings_export_btn);
	}

	private class ExportDatabaseTask extends AsyncTask<String, Integer, Long> {
	
		/**
		 * Set on the worker thread and read in onPostExecute; empty means the copy failed.
		 */
		private String mOutputFileName;
		
		@Override
		protected void onPreExecute() {
			mTextState.setText(R.string.start);
			// Stays disabled until onPostExecute, so a second export cannot start while this one
			// runs.
			mBtnStartExport.setEnabled(false);
			
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected Long doInBackground(String... params) {
			
			long spentTime = 0;
			Date today = new Date();
			// kk gives the hour as 1 to 24; two exports in the same second get the same name, and
			// the later one overwrites the earlier.
			SimpleDateFormat dateTime = new SimpleDateFormat("yyyyMMdd_kkmmss");
			mOutputFileName = dateTime.format(today) + ".smemo";
			File output_dir = new File(Environment.getExternalStorageDirectory(), "SMemo_Backup");
			
			if (!output_dir.exists())  {
				
				output_dir.mkdir();
				
			}
			File from = getDatabasePath(StoryMemo.DATABASE_NAME);
			File to = new File(output_dir, mOutputFileName);
			
			try {
				long startTime = System.currentTimeMillis();
				InputStream input = new FileInputStream(from);
				OutputStream output = new FileOutputStream(to);
				long fileSize = from.length();
				
				byte[] buffer = new byte[BUFFER_SIZE];
				int size = 0, i = 1;
				// read returns -1 at end of file, so an empty database never enters the loop and
				// the division by fileSize is never reached.
				while ( (size = input.read(buffer)) > 0) {
					output.write(buffer, 0, size);
					// The share of the file copied so far: each 512-byte block of a 51,200-byte
					// file adds 1.
					int progressPercent = (int) (100L * i * BUFFER_SIZE / fileSize);
					
					publishProgress(progressPercent);
					i++;
				}
				output.flush();
				output.close();
				input.close();
				
				// Sets the bar to full even when no chunk was read.
				publishProgress(100);
				// Measures only the copy loop, not the directory or file setup.
				spentTime = System.currentTimeMillis() - startTime;
			} catch (FileNotFoundException e) {
				// On failure the name is cleared, which onPostExecute shows as an error.
				mOutputFileName = "";
				Log.e(TAG, "ERROR:" + e.getMessage());
			} catch (IOException e) { 
				// A part-written file is no backup.
				to.delete();
				mOutputFileName = "";
				Log.e(TAG, "ERROR:" + e.getMessage());
			} 
			
			return spentTime;
		}
		 
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so the bar can be updated here.
			mProgressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Long result) {
			if (mOutputFileName.length() == 0) {
				mTextState.setText(getResources().getString(R.string.error));
			} else {
				mTextState.setText(getResources().getString(R.string.complete));
				Toast.makeText(SettingsBackupTab.this,
						getResources().getString(R.string.directory)+" /"+"SMemo_Backup"
						+"\n"+getResources().getString(R.string.filename)+" "
						+mOutputFileName,
						Toast.LENGTH_SHORT).show();
			}
			
			// The elapsed value goes through milliToSecond, so only the seconds within a minute
			// are shown; a failed copy returns 0.
			mTextElapsedTime.setText(getString(R.string.elapsed_time, String.valueOf(MemoryUtil.milliToSecond(result))));
			
			// Re-enables the button that onPreExecute disabled.
			mBtnStartExport.setEnabled(true);
			super.onPostExecute(result);
		}
		 
	}

}
