/*
 * Shows a form for creating a group, with a title field, an icon button that opens an icon picker
 * dialog and a lock toggle, then inserts the entered values as one row through the content
 * resolver. The target URI is the launching intent's data, or the group content URI when the
 * intent carries none. Before the lock toggle turns on, it checks the shared "Settings"
 * preferences for an app password. If none exists, a set-password dialog runs first and its result
 * is hashed and stored in those preferences. Save closes the activity only after a non-empty title
 * is inserted; cancel and the back key close it without saving.
 */
package com.ixralin.storymemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixralin.storymemo.dialog.ConfirmPassDialog;
import com.ixralin.storymemo.dialog.GroupIconDialog;
import com.ixralin.storymemo.dialog.SetPassDialog;
import com.ixralin.storymemo.widgets.PassiveToggle;

public class AddGroupActivity extends Activity {
	private static final String TAG = "AddGroupActivity";
	
    // Groups
    private ImageButton mIbtnGroupIcon;
    private PassiveToggle mTglGroupLock;
    
	private Button mBtnAdd;
	private Button mBtnCancel;

	/**
	 * One icon dialog serves the whole activity; its selected index drives the button image and is
	 * also the value saved as icon_index.
	 */
	private GroupIconDialog mIconDialog;
	/**
	 * Built anew each time the lock is turned on with no stored password, and held in a field so
	 * its show and dismiss listeners can reach it.
	 */
	private SetPassDialog mSetPassDialog;

    @Override    
    public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity);
        
        // intent 
        Intent intent = getIntent();
        // The save handler inserts into getIntent().getData(), so the URI is filled in here before
        // any click can use it.
        if (intent.getData() == null) {
        	intent.setData(StoryMemo.GroupColumns.CONTENT_URI);
        }
        
    	// Group icon dialog
    	mIconDialog = new GroupIconDialog(this);
        mIconDialog.setIconResources(StoryMemo.GROUP_MINI_ICON_SET);
    	
        // TextView
        TextView txtGroupTitle = (TextView)findViewById(R.id.txtTitle);    	

        mIbtnGroupIcon = (ImageButton)findViewById(R.id.ibtnGroupIcon);
        mTglGroupLock = (PassiveToggle)findViewById(R.id.tglbtnGroupLock);
        
    	// Button
        mBtnAdd = (Button)findViewById(R.id.btnSave);
        mBtnCancel = (Button)findViewById(R.id.btnCancel);
        
        // local setting
        if (this.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
        	mBtnAdd.setBackgroundResource(R.drawable.common_btn_save_ko);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel_ko);        	
        } 
        else {
        	mBtnAdd.setBackgroundResource(R.drawable.common_btn_save);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel);        	
        }
        
        // set title
        txtGroupTitle.setText(R.string.addgroup_title);
        
        // Set initial group icon image
        mIbtnGroupIcon.setImageResource(StoryMemo.GROUP_MINI_ICON_SET[0]);
    	
        //------------------------------------------------------------------------------------------
        // Pop-up group icon dialog
        //------------------------------------------------------------------------------------------
	    mIbtnGroupIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

		        // The listener is attached again on every click, and a dialog holds one dismiss
		        // listener, so this replaces the earlier one. On dismiss the dialog's selected
		        // index picks the matching mini icon, e.g. index 2 shows GROUP_MINI_ICON_SET[2].
		        mIconDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        	public void onDismiss(DialogInterface d) {	        			
		        		// Image change
		        		int position = mIconDialog.getSelectedIconIndex();
		        		mIbtnGroupIcon.setImageResource(StoryMemo.GROUP_MINI_ICON_SET[position]); 
		        	}
		        });
		        mIconDialog.show();
            }
        });

	    //------------------------------------------------------------------------------------------	        
        // Pop-up set secret dialog
	    //------------------------------------------------------------------------------------------	    
	    mTglGroupLock.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
		        // 기존(미리) 등록해놓은 비밀번호가 있는가?
		        final SharedPreferences settings_pref = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		        // pref_pass_sw defaults to false when absent and is true once an app password has
		        // been stored.
		        boolean isExistPass = settings_pref.getBoolean("pref_pass_sw", false);
		        
		    	// The handler sets the toggle state itself in three cases: a checked toggle is
		    	// simply turned off, an unchecked one turns on at once when a password exists, and
		    	// otherwise a password must be set before it can turn on.
		    	if (mTglGroupLock.isChecked()) {
		    		mTglGroupLock.setChecked(false);
		    	}
		    	else if (isExistPass == true) {
		    		mTglGroupLock.setChecked(true);
		    	}
		    	else {
		    		mSetPassDialog = new SetPassDialog(AddGroupActivity.this);
		    		

	    	        /*---for automatically show keyboard---*/
		    		mSetPassDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		                // Opens the soft keyboard on the first new-password field as soon as the
		                // dialog appears, so typing can start without tapping the field.
		                public void onShow(DialogInterface dialog) {				                    
		                    // Automatically show keyboard
		                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		                    EditText newPass = (EditText)mSetPassDialog.findViewById(R.id.edtSettingsNewPass01);
		                    im.showSoftInput(newPass, 0);
		    			}
		    		});
		    		
		    		mSetPassDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    			public void onDismiss(DialogInterface d) {	        			
		    				// Only a dialog that reports isCorrectPass changes anything; a dismiss
		    				// without it leaves the toggle off and the preferences unchanged.
		    				boolean isCheckedPass = mSetPassDialog.isCorrectPass();		    				
		    				String newPass = mSetPassDialog.getPassword();
		    				if (isCheckedPass) {
		                        // 새로 입력된 비밀번호를 공용영역 Preference 에 저장시킨다.
		                        SharedPreferences.Editor editor = settings_pref.edit();
		                        // The password is stored only as the result of hashPassword, and
		                        // pref_pass_sw is set with it so the next lock request skips this
		                        // dialog; commit writes synchronously before the toggle is
		                        // checked.
		                        editor.putString("pref_password", ConfirmPassDialog.hashPassword(newPass, null));
		                        editor.putBoolean("pref_pass_sw", true);
		                        editor.commit();         		                
		                        		
			    				mTglGroupLock.setChecked(true);
		    				}
		    			}
		    		});
		    		mSetPassDialog.show();
		    	}
	    	}
	    });    
	        
        //------------------------------------------------------------------------------------------
	    // Group save button    
        //------------------------------------------------------------------------------------------
        mBtnAdd.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
            	EditText edtGroupTitle = (EditText)findViewById(R.id.edtGroupTitle);            	
            	// The title is trimmed, so a title of only spaces counts as empty and shows the
            	// alert without inserting anything.
            	String strGroupTitle = edtGroupTitle.getText().toString().trim();

            	if (strGroupTitle.length() < 1) {
            		Toast.makeText(AddGroupActivity.this, getResources().getString(R.string.addgroup_save_alert1), Toast.LENGTH_SHORT).show();
            	}
            	else {
            		// 입력된 정보를 Cursor(Database)로 전달한다.                	            	
	                ContentValues values = new ContentValues();
	                // lock_sw is put as the toggle's boolean; the edit screen and the list adapter
	                // read it back as an integer where 1 means locked.
	                values.put("icon_index", mIconDialog.getSelectedIconIndex());
	                values.put("title", strGroupTitle);
	                values.put("lock_sw", mTglGroupLock.isChecked());
	                getContentResolver().insert(getIntent().getData(), values);

	                // The confirmation message is formatted with the saved title as its argument.
	                Toast.makeText(AddGroupActivity.this, getString(R.string.addgroup_save_alert2, strGroupTitle), Toast.LENGTH_SHORT).show();
            		
	                // Add group activity 종료
	                AddGroupActivity.this.finish();
            	}
            }
        });

        //------------------------------------------------------------------------------------------
	    // Group add cancel button = Android back button
        //------------------------------------------------------------------------------------------	    
        mBtnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
            	// Add group activity 종료
            	AddGroupActivity.this.finish();
            }
        });
    }

    @Override
	protected void onPause() {    	
		super.onPause();
	}
    
    @Override
	protected void onResume() {
    	// Re-applies the language-dependent button backgrounds each time the activity comes to the
    	// front, in the same way as onCreate.
    	super.onResume();
    	
        if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
        	mBtnAdd.setBackgroundResource(R.drawable.common_btn_save_ko);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel_ko);        	
        } 
        else {
        	mBtnAdd.setBackgroundResource(R.drawable.common_btn_save);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel);        	
        }
    }

    //------------------------------------------------------------------------------------------
    // Back key
    //------------------------------------------------------------------------------------------
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key finishes the activity directly and returns true so the default handling
		 // does not also run; all other keys go to the superclass.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }

}
