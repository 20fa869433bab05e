package com.ixralin.storymemo.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.advertisement.AdvertisementDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lists .smemo backups in SMemo_Backup on external storage. The selected file can be copied over
 * the app database or deleted.
 */
public class SettingsRestoreTab extends Activity {
	private static final String TAG = "SettingsRestoreTab";
	private TextView mTextState, mTextElapsedTime;
	private Spinner mSpinner;
	private Button mBtnStartImport, mBtnFileDelete;
	private ProgressBar mProgressBar;
	private ArrayList<String> mFilteredFiles;

	private String mSelectedItem = null;
	private Boolean mIsButtonTouch = false;

	/**
	 * Copy chunk size. It is also the unit the progress steps are counted in.
	 */
	private static final int BUFFER_SIZE = 512;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_restore_tab);

		Log.e(TAG, "onCreate()");

		// View finding
		mTextState = (TextView) findViewById(R.id.txtImportState);
		mTextElapsedTime = (TextView) findViewById(R.id.txtElapsedTime);
		mProgressBar = (ProgressBar) findViewById(R.id.progressImport);
		mSpinner = (Spinner) findViewById(R.id.spinnerFileList);
		mBtnStartImport = (Button) findViewById(R.id.btnStartImport);
		mBtnFileDelete = (Button) findViewById(R.id.btnFileDelete);
		
		mFilteredFiles = new ArrayList<String>();

		// Initialize the UI
		mTextState.setText("");
		
		String language = getResources().getConfiguration().locale.getLanguage();
		
		
		// 언어에 따라 버튼 이미지 설정
		if(language.equals("ko")) {
			mBtnFileDelete.setBackgroundResource(R.drawable.group_settings_delete_btn_ko);
			mBtnStartImport.setBackgroundResource(R.drawable.group_settings_import_btn_ko);
		}
		else {
			mBtnFileDelete.setBackgroundResource(R.drawable.group_settings_delete_btn);
			mBtnStartImport.setBackgroundResource(R.drawable.group_settings_import_btn);
		}
		

		/**
		 * 복원 버튼을 눌렀을 때
		 */
		mBtnStartImport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mIsButtonTouch keeps a second dialog from opening while one is showing or an
				// import is running. It is reset by "No", by a delete, without a memory card and by
				// onPostExecute.
				if (!mIsButtonTouch) {
					mIsButtonTouch = true;
					if (MemoryUtil.isExternalMemoryAvailable())
						dialogImportAlert().show();
					else {
						Toast.makeText(SettingsRestoreTab.this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
						mIsButtonTouch = false;
					}
				}
			}
		});

		/**
		 * 삭제 버튼을 눌렀을 때
		 */
		mBtnFileDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mIsButtonTouch) {
					mIsButtonTouch = true;
					dialogDeleteAlert().show();
				}
			}
		});


		if (MemoryUtil.isExternalMemoryAvailable()) {
			refreshFileList();

			// Spinner 아이템 선택했을 때
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// 선택한 pos에 있는 아이템을 mSelectedItem에 저장.
					mSelectedItem = mFilteredFiles.get(position) + ".smemo";
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		} // 외부저장소 사용가능 체크
		else {
			// Without external storage, neither selection nor import is possible.
			mSpinner.setEnabled(false);
			mBtnStartImport.setEnabled(false);
			Toast.makeText(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
		}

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

		// The list is rebuilt on every resume so backups added or removed while paused show up.
		refreshFileList();
		
		// drawable 설정
		String language = getResources().getConfiguration().locale.getLanguage();

		if(language.equals("ko")) {
			mBtnFileDelete.setBackgroundResource(R.drawable.group_settings_delete_btn_ko);
			mBtnStartImport.setBackgroundResource(R.drawable.group_settings_import_btn_ko);
		}
		else {
			mBtnFileDelete.setBackgroundResource(R.drawable.group_settings_delete_btn);
			mBtnStartImport.setBackgroundResource(R.drawable.group_settings_import_btn);
		}
	}

	/*
     * SDCARD 폴더의 파일이 변하면 호출하도록 함.
     * */
	private void refreshFileList() {

		File f = new File(Environment.getExternalStorageDirectory() + "/SMemo_Backup");

		// 없는 파일도 list() 시도할 경우, NullPointerException발생.
		try {
			// list() returns null when SMemo_Backup does not exist. The null access in the loop
			// then lands in the catch below.
			String[] files = f.list();
			mFilteredFiles.clear();

			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".smemo")) {
					mFilteredFiles.add(files[i].replace(".smemo", ""));
				}
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "No Backup Files :" + e.getMessage());
		}

		// 파일이 있는 경우 스피너 활성화.
		if (mFilteredFiles.size() > 0) {
			mSpinner.setEnabled(true);
			mBtnStartImport.setEnabled(true);
			mBtnFileDelete.setEnabled(true);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, mFilteredFiles);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
			mSpinner.setPrompt("Choose Backup file");
		} else {
			// 파일이 없는 경우 스피너 블로킹.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			mSpinner.setAdapter(adapter);

			mSpinner.setEnabled(false);
			mBtnFileDelete.setEnabled(false);
			mBtnStartImport.setEnabled(false);
		}
	}

	/**
	 * 기존의 데이터베이스가 있는지 확인하는 메소드
	 * 
	 * @return 데이터베이스 열기 성공 - true <br>
	 *         열기 실패 -false
	 */
	private boolean isExistDatabase() {
		// The database is opened read-only only to test whether it exists. A missing file raises
		// SQLiteException, and the method returns false.
		String databasePath = getDatabasePath(StoryMemo.DATABASE_NAME).getPath();
		boolean dbCheck = false;

		// 데이터베이스가 존재할 경우에만 true를 반환함.
		try {
			SQLiteDatabase read_db =
				SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			if (read_db != null) {
				dbCheck = true;
				read_db.close();
			}
		}
		// 데이터베이스를 아직 만들지 않았을 경우.
		catch (SQLiteException e) {
			Log.e(TAG, "Database does't exist yet : " + e.getMessage());
		}

		return dbCheck;
	}

	/**
	 * 가져오기 Alert Dialog
	 * 
	 * @return AlertDalog
	 */
	private Dialog dialogImportAlert() {
		AdvertisementDialog.Builder builder = new AdvertisementDialog.Builder(this);
		builder.setTitle(R.string.confirmation);
		builder.setMessage(R.string.restore_dialog_msg);
		builder.setPositiveButton(getResources().getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 비동기 테스크 초기화 및 실행
						new ImportDatabaseTask().execute();
						
						// 복원하게 되면 접혀있던 정보를 날리기 위해서
						SharedPreferences pref_expanded_list = getSharedPreferences("EXPANDED_LIST", MODE_PRIVATE);
						SharedPreferences.Editor pref_expanded_list_Editor = pref_expanded_list.edit();
						pref_expanded_list_Editor.clear();
						pref_expanded_list_Editor.commit();
						
						// 정렬에 있어서 리스트 카운트 정보를 담고 있는 공유변수 초기화 시켜줘야만
						// init테이블이 초기화 한다.
						SharedPreferences pref_group_list_count = getSharedPreferences("PREF_GROUP_LIST_COUNT", MODE_PRIVATE);
						SharedPreferences.Editor pref_group_list_count_Editor = pref_group_list_count.edit();
						pref_group_list_count_Editor.clear();
						pref_group_list_count_Editor.commit();
						
						
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mIsButtonTouch = false;
						dialog.cancel();
					}
				});
		AdvertisementDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * 파일 삭제 AlertDailog
	 * 
	 * @return AlertDalog
	 */
	private Dialog dialogDeleteAlert() {
		AdvertisementDialog.Builder builder = new AdvertisementDialog.Builder(this);
		builder.setTitle(R.string.confirmation);
		builder.setMessage(getString(R.string.remove_file, mSelectedItem));
		builder.setPositiveButton(getResources().getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							File f =
								new File(Environment.getExternalStorageDirectory()
									+ "/SMemo_Backup/" + mSelectedItem);
							// Progress and status are reset first. On a successful delete the bar
							// jumps to 100 and the elapsed time reads "0", since there is nothing
							// to time.
							mProgressBar.setProgress(0);
							mTextState.setText("");
							mTextElapsedTime.setText("");
							// 파일 삭제
							if (f.delete()) {
								mProgressBar.setProgress(100);
								refreshFileList();
								mTextState.setText(R.string.complete);
								mTextElapsedTime.setText(getString(R.string.elapsed_time, "0"));
							}
						} catch (Exception e) {
							Log.e(TAG, "File Delete Dialog : " + e.getMessage());
						}
						mIsButtonTouch = false;
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mIsButtonTouch = false;
						dialog.cancel();
					}
				});
		AdvertisementDialog dialog = builder.create();
		return dialog;
	}


	/**
	 * 비동기 작업 (File Copy), 진행률을 프로그레스바에 표시
	 */
	private class ImportDatabaseTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			mTextState.setText(R.string.start);
			// Both buttons stay disabled while the copy runs, so no delete or second import can
			// start until onPostExecute enables them again.
			mBtnStartImport.setEnabled(false);
			mBtnFileDelete.setEnabled(false);

			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... params) {
			// Stays -1, which onPostExecute reports as an error, unless the copy completes. The copy
			// runs only when the app database can already be opened.
			long spentTime = -1;
			if (isExistDatabase()) {
				File import_dir = new File(Environment.getExternalStorageDirectory(), "SMemo_Backup");
				Log.e(TAG, "SELECTED FILE --> " + mSelectedItem);
				File from = new File(import_dir, mSelectedItem);
				File to = getDatabasePath(StoryMemo.DATABASE_NAME);
				// The backup is copied beside the database first, so a failed copy leaves it as it was.
				File copy = new File(to.getPath() + ".import");

				if (import_dir.exists()) {
					try {
						long startTime =  System.currentTimeMillis();
						InputStream input = new FileInputStream(from);
						OutputStream output = new FileOutputStream(copy);
						long fileSize = from.length();
						int length;

						byte[] buffer = new byte[BUFFER_SIZE];

						/**
						 * 파일 복사하면서 publishProgress를 호출한다. 그러면 UI쓰레드에서 프로그래스바를 조작할 수 있게
						 * 해준다.
						 */
						int i = 1;
						while ((length = input.read(buffer)) > 0) {
							output.write(buffer, 0, length);
							// The value is delivered to onProgressUpdate on the UI thread. The
							// ProgressBar must not be touched from this worker thread.
							// The share of the backup copied so far; a 5120-byte backup adds 10 per
							// 512-byte chunk.
							publishProgress((int) (100L * i * BUFFER_SIZE / fileSize));
							i++;
						}

						output.flush();
						output.close();
						input.close();

						// 기존 데이터베이스 삭제
						to.delete();
						copy.renameTo(to);

						// Progress is set to 100 at the end, whatever the per-chunk steps added up
						// to after integer rounding.
						publishProgress(100);

						SharedPreferences settings_pref = getSharedPreferences("Settings", MODE_PRIVATE);
						boolean pref_pass_sw = settings_pref.getBoolean("pref_pass_sw", false);
						// After a restore, every group is unlocked unless the password switch is
						// on, so restored locks stay active only while a password is set.
						if (!pref_pass_sw) {
							ContentValues values = new ContentValues();
							values.put("lock_sw", false);
							getContentResolver().update(StoryMemo.GroupColumns.CONTENT_URI, values, null, null);
						}
						spentTime =  System.currentTimeMillis() - startTime;
					} catch (FileNotFoundException e1) {
						Log.e(TAG, "ERROR:" + e1.getMessage());
					} catch (IOException e1) {
						Log.e(TAG, "ERROR:" + e1.getMessage());
					}
				}
			}
			return spentTime;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressBar.setProgress(values[0]);
		}


		@Override
		protected void onPostExecute(Long result) {
			Log.i(TAG, "onPostExecute()");
			mTextState.setText(getResources().getString(result < 0 ? R.string.error : R.string.complete));
			mTextElapsedTime.setText(getString(R.string.elapsed_time,
				String.valueOf(MemoryUtil.milliToSecond(result))));
			mBtnStartImport.setEnabled(true);
			mBtnFileDelete.setEnabled(true);
			mIsButtonTouch = false;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
