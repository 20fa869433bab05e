/*
 * Shows the general settings screen and writes each choice straight into the private "Settings"
 * shared preferences. onCreate binds two toggles and two buttons, fills them from stored values,
 * then attaches click handlers. onResume refills them, so the screen matches the preferences after
 * returning. Turning the password on goes through SetPassDialog and turning it off through
 * ConfirmPassDialog, and only a dialog that reports success changes the stored state and the
 * toggle. The shared flag mIsButtonTouch lets one dialog or help screen open at a time.
 */
package com.ixralin.storymemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixralin.storymemo.StoryMemo.SettingsPrefs;
import com.ixralin.storymemo.advertisement.AdvertisementDialog;
import com.ixralin.storymemo.dialog.ConfirmPassDialog;
import com.ixralin.storymemo.dialog.SetPassDialog;
import com.ixralin.storymemo.widgets.PassiveToggle;

public class SettingsGeneralTab extends Activity {
	private static final String TAG = "SettingsGeneralTab";
	private PassiveToggle mTglPassword;
	private PassiveToggle mTglGps;
	private Button mBtnSort;
	private Button mBtnHelp;
	private ConfirmPassDialog mConfirmDialog;
	private SetPassDialog mSetPassDialog;
	private String[] mSortItems;
	/**
	 * Set when a guarded click opens a dialog or activity and cleared on dismiss, cancel or
	 * onResume, so a quick second tap is ignored instead of opening a second window; the GPS
	 * toggle does not use it.
	 */
	private Boolean mIsButtonTouch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_general_tab);
		mSortItems = getResources().getStringArray(R.array.setting_sortitems);
		
		// 자식 버튼 생성
		mTglPassword = (PassiveToggle)findViewById(R.id.tglbtnSettingsPass);
		mTglGps = (PassiveToggle)findViewById(R.id.tglbtnSettingsGps);
		mBtnSort = (Button)findViewById(R.id.btnSettingsSort);
		mBtnHelp = (Button)findViewById(R.id.btnSettingsHelp);		
		
		// setting값 반영
		populateSettings();
		
		// 비밀번호 사용여부 설정
		mTglPassword.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (mIsButtonTouch == false) {
					mIsButtonTouch = true;
					
					SharedPreferences settings_pref = getSharedPreferences(SettingsPrefs.SHARED_SETTINGS, MODE_PRIVATE); 
					boolean isPasswordOn = settings_pref.getBoolean(SettingsPrefs.PREFS_PASS_SW, false);
					
		    		// The toggle is not flipped on click; in this handler its checked state
		    		// changes only through setChecked after a dialog succeeds, so a cancelled
		    		// dialog leaves it as it was.
		    		if (isPasswordOn == true) {
		    			mConfirmDialog = new ConfirmPassDialog(SettingsGeneralTab.this);
		    			// Showing the soft keyboard as the dialog opens lets the user type the
		    			// password without first tapping the field.
		    			mConfirmDialog.setOnShowListener(new OnShowListener() {
							public void onShow(DialogInterface dialog) {
								InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    			EditText confirmPass = (EditText)mConfirmDialog.findViewById(R.id.edtConfirmPass);
				    			im.showSoftInput(confirmPass, 0);
							}
						});
						mConfirmDialog.setOnDismissListener(new OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								mIsButtonTouch = false;
								
								boolean isCorrectPass = mConfirmDialog.isCorrectPass();
						     	
							// On a confirmed password, the stored password becomes an empty string
							// and the switch goes off. The groups' lock column is then set to
							// false by an update whose selection is null, so the update is not
							// narrowed to chosen groups.
							if (isCorrectPass == true) {
								// set preference
								Editor editor = settings_pref.edit();
								editor.putString(SettingsPrefs.PREFS_PASSWORD, "");
								editor.putBoolean(SettingsPrefs.PREFS_PASS_SW, false);
								editor.commit();
									
								mTglPassword.setChecked(false);
								
								ContentValues values = new ContentValues();
					            values.put(StoryMemo.GroupColumns.LOCK, false);						            
					            getContentResolver().update(StoryMemo.GroupColumns.CONTENT_URI, values, null, null);
								}
							}
						});
		    			mConfirmDialog.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// The dismiss listener also clears the flag; clearing it here as
								// well resets it on the cancel path.
								mIsButtonTouch = false;
							}
						});

		    			mConfirmDialog.show();
		    		} else {
		    			mSetPassDialog = new SetPassDialog(SettingsGeneralTab.this);
		    			mSetPassDialog.setOnShowListener(new OnShowListener() {
							public void onShow(DialogInterface dialog) {
								InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    			EditText newPass = (EditText)mSetPassDialog.findViewById(R.id.edtSettingsNewPass01);
				    			im.showSoftInput(newPass, 0);
							}
						});
						mSetPassDialog.setOnDismissListener(new OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								mIsButtonTouch = false;
								
								// The check result and the typed password are read only after the
								// dialog has closed, and the preferences change only when the
								// check passed.
								boolean isCheckedPass = mSetPassDialog.isCorrectPass();						     	 
						     	String newPass = mSetPassDialog.getPassword();
						     	
						     	if (isCheckedPass == true) {
									//set preference
									Editor editor = settings_pref.edit();
									// The stored value is whatever ConfirmPassDialog.hashPassword
									// returns for the new password, not the typed text.
									editor.putString(SettingsPrefs.PREFS_PASSWORD, ConfirmPassDialog.hashPassword(newPass, null));
									editor.putBoolean(SettingsPrefs.PREFS_PASS_SW, true);
									editor.commit();
									
									PassiveToggle btnPassword = (PassiveToggle)findViewById(R.id.tglbtnSettingsPass);
									btnPassword.setChecked(true);
									
									Toast.makeText(SettingsGeneralTab.this, 
											getResources().getString(R.string.pass_set), Toast.LENGTH_SHORT).show();
								}
							}
						});
		    			mSetPassDialog.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								mIsButtonTouch = false;
							}
						});
		    			
		    			mSetPassDialog.show();
		    		}
				}
			}			
		});
		
		// GPS 설정
		mTglGps.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {		    		
				// Unlike the password toggle, this one flips itself first and then saves its new
				// checked state, so the preference and the toggle stay in step.
				mTglGps.setToggle();
				
				SharedPreferences settings_pref = getSharedPreferences(SettingsPrefs.SHARED_SETTINGS, MODE_PRIVATE);
				Editor editor = settings_pref.edit();
				editor.putBoolean(SettingsPrefs.PREFS_GPS_SW, mTglGps.isChecked());				
				editor.commit();
			}
		});
		
		// SORT 설정
		mBtnSort.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (mIsButtonTouch == false) {
					mIsButtonTouch = true;
					dialogSettingSort().show();
				}
			}
		});
		
		// 도움말
		mBtnHelp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (mIsButtonTouch == false) {
					mIsButtonTouch = true;
					
					// Starting an activity brings no dismiss callback, so the flag stays set until
					// onResume clears it when this screen comes back.
					Intent intent = new Intent(SettingsGeneralTab.this, HelperActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This refills the screen on every resume, so values changed while away are shown.
		// Clearing the flag here also releases the guard left by the help button.
		populateSettings();
		mIsButtonTouch = false;
	}
	
	// 정렬옵션 다이얼로그
	private Dialog dialogSettingSort() {
		// Builds a new list dialog on every call. The item position which comes from
		// R.array.setting_sortitems, the same array loaded into mSortItems, so it is a valid index
		// for the label lookup. For example, picking the third item stores 2 and the button shows
		// mSortItems[2].
		AdvertisementDialog.Builder builder = new AdvertisementDialog.Builder(this);
    	builder.setTitle(R.string.select_sort_type);
    	builder.setItems(R.array.setting_sortitems, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			SharedPreferences settings_pref = getSharedPreferences(SettingsPrefs.SHARED_SETTINGS, MODE_PRIVATE);
    			Editor editor = settings_pref.edit();
    			
				editor.putInt(SettingsPrefs.PREFS_SORT, which);
				editor.commit();
				
				mBtnSort.setText(mSortItems[settings_pref.getInt(SettingsPrefs.PREFS_SORT, 0)]);
    		}
    	});
    	
    	AdvertisementDialog dialog = builder.create();
    	dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mIsButtonTouch = false;
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mIsButtonTouch = false;
			}
		});
		
		return dialog;
	}
	
	private void populateSettings() {
		// Defaults when a key is missing: password off, GPS on, sort index 0. The stored sort
		// index must lie within mSortItems.
		SharedPreferences settings_pref = getSharedPreferences(SettingsPrefs.SHARED_SETTINGS, MODE_PRIVATE);
		mTglPassword.setChecked(settings_pref.getBoolean(SettingsPrefs.PREFS_PASS_SW, false));
		mTglGps.setChecked(settings_pref.getBoolean(SettingsPrefs.PREFS_GPS_SW, true));
		mBtnSort.setText(mSortItems[settings_pref.getInt(SettingsPrefs.PREFS_SORT, 0)]);
	}
}
