/*
 * Shows the same group form as the add screen, loaded from one existing group row and saved back
 * with an update. The row id arrives as the "group_id" extra. populateFields queries that row and
 * sets the title, the icon, the icon dialog's selection and the lock toggle before any listener is
 * attached. The lock toggle adds a step to what the add screen does: unlocking a locked group
 * requires confirming the app password. Locking uses the stored password, or first creates one
 * with a set-password dialog. Saving writes title, icon index and lock state to that single row
 * and closes the activity.
 */
package com.ixralin.storymemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

public class EditGroupActivity extends Activity {
	private final static String TAG = "EditGroupActivity";
	/**
	 * Columns read by populateFields; the provider's result must include title, icon_index and
	 * lock_sw for the column lookups there to succeed.
	 */
	private final static String[] GROUP_PROJECTION = new String[] {
																"_id", 
																"title", 
																"icon_index",
																"lock_sw"
																};
	
	// Groups
    private ImageButton mIbtnGroupIcon;
    private PassiveToggle mTglGroupLock;
    
	private Button mBtnEdit;
	private Button mBtnCancel;
	
	/**
	 * Id of the group being edited, read from the intent in onCreate and used both in the query's
	 * selection and in the update's selection.
	 */
	private long mRowId = -1;
	
	// Dialog
	private GroupIconDialog mIconDialog;
	private SetPassDialog mSetPassDialog;
	private ConfirmPassDialog mConfirmDialog;
	
	// Edit보기 상태에서의 원래 데이터 그대로를 담고 있는.. 변수.
	private String mTitle = null;	// 그룹 이름
	private boolean mLock = false;	// 그룹 잠금 설정 유무
	
	//---------------------------------------------------------------------------------------------
	// 액티비티 시작 부분
	//---------------------------------------------------------------------------------------------	
    @Override    
    public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity);
    	
        // intent
        Intent intent = getIntent();
        if (intent.getData() == null)
        	intent.setData(StoryMemo.GroupColumns.CONTENT_URI);
        
        // intent 로 전달 받은 (DB에서의) ROW ID
        mRowId = intent.getExtras().getLong("group_id");
        
    	// Group icon dialog
    	mIconDialog = new GroupIconDialog(this);
        mIconDialog.setIconResources(StoryMemo.GROUP_MINI_ICON_SET);
    	
    	// TextView
        TextView txtGroupTitle = (TextView)findViewById(R.id.txtTitle);

        // Group icon
        mIbtnGroupIcon = (ImageButton)findViewById(R.id.ibtnGroupIcon);
        
	    // Group lock
        mTglGroupLock = (PassiveToggle)findViewById(R.id.tglbtnGroupLock);
    	
    	// Button
        mBtnEdit = (Button)findViewById(R.id.btnSave);
        mBtnCancel = (Button)findViewById(R.id.btnCancel);        

    	// 버튼 이미지 설정
        if (this.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
        	mBtnEdit.setBackgroundResource(R.drawable.common_btn_save_ko);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel_ko);        	
        } 
        else {
        	mBtnEdit.setBackgroundResource(R.drawable.common_btn_save);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel);        	
        }
        
        // title
        txtGroupTitle.setText(R.string.editgroup_title);
    	
        // populate the fields
    	populateFields(mRowId);

        //------------------------------------------------------------------------------------------
	    // Group icon button
        //------------------------------------------------------------------------------------------	    
	    mIbtnGroupIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
		        // Attached again on every click, replacing the previous dismiss listener; on
		        // dismiss the selected index picks the mini icon shown on the button.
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
		        boolean isExistPass = settings_pref.getBoolean("pref_pass_sw", false);
		        
		    	// Three cases: a locked group opens the confirm dialog and unlocks only on a
		    	// correct password, an unlocked group locks at once when a password is already
		    	// stored, and otherwise a new password must be set before locking.
		    	if (mTglGroupLock.isChecked()) {
		    		mConfirmDialog = new ConfirmPassDialog(EditGroupActivity.this);
		    		
	    	        //----------------------------------------------------------------------------------
	    	        /*---for automatically show keyboard---*/
		    		mConfirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		                public void onShow(DialogInterface dialog) {				                    
		                    // Automatically show keyboard
		                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		                    // Opens the soft keyboard on the confirm field as soon as the dialog
		                    // appears.
		                    EditText confirmPass = (EditText)mConfirmDialog.findViewById(R.id.edtConfirmPass);
		                    im.showSoftInput(confirmPass, 0);
		    			}
		    		});
		    		//----------------------------------------------------------------------------------
		    		
		    		mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    			public void onDismiss(DialogInterface d) {	        						    				
		    				// Dismissing the confirm dialog without a correct password leaves the
		    				// group locked.
		    				boolean isCorrectPass = mConfirmDialog.isCorrectPass();		    				
		    				if (isCorrectPass) {
		    					mTglGroupLock.setChecked(false);
		    				}
		    			}
		    		});
		    		
		    		mConfirmDialog.show();
		    	}
		    	else if (isExistPass == true) {
		    		mTglGroupLock.setChecked(true);
		    	}
		    	else {
		    		// Same flow as on the add screen: the toggle turns on only if the dialog
		    		// reports a correctly entered new password.
		    		mSetPassDialog = new SetPassDialog(EditGroupActivity.this);
		    		
	    	        // -------------------------------------------------------------------------------------
	    	        /*---for automatically show keyboard---*/
		    		mSetPassDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		                public void onShow(DialogInterface dialog) {				                    
		                    // Automatically show keyboard
		                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		                    EditText newPass = (EditText)mSetPassDialog.findViewById(R.id.edtSettingsNewPass01);
		                    im.showSoftInput(newPass, 0);
		    			}
		    		});
		    		// --------------------------------------------------------------------------------------
		    		
		    		mSetPassDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    			public void onDismiss(DialogInterface d) {	        		
		    				boolean isCheckedPass = mSetPassDialog.isCorrectPass();		    				
		    				String newPass = mSetPassDialog.getPassword();		    				
		    				if (isCheckedPass) {
		                        // 새로 입력된 비밀번호를 공용영역 Preference 에 저장시킨다.
		                        SharedPreferences.Editor editor = settings_pref.edit();
		                        // Only the hashPassword result is stored, together with
		                        // pref_pass_sw set to true, so later lock requests on either
		                        // screen skip the set-password dialog.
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
        // Group 편집 button
        //------------------------------------------------------------------------------------------
        mBtnEdit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {            	
            	// Edit text
            	EditText edtGroupTitle = (EditText)findViewById(R.id.edtGroupTitle);
            	
            	// 입력된 정보 꺼내 오기
            	String edited_title = edtGroupTitle.getText().toString().trim();
            	
            	// 빈 칸으로 수정을 하려고 하는 경우, 오류 메세지 출력 
            	if (edited_title.length() < 1) {
            		Toast.makeText(EditGroupActivity.this, getResources().getString(R.string.editgroup_save_alert1), Toast.LENGTH_SHORT).show();
            	} 
            	// 입력된 정보를 DB로 전달한다.
            	else {
	                ContentValues values = new ContentValues();
	                values.put("title", edited_title);
	                values.put("icon_index", mIconDialog.getSelectedIconIndex());
	                values.put("lock_sw", mTglGroupLock.isChecked());
                    // Only the row whose _id equals mRowId is updated, e.g. mRowId 7 gives the
                    // selection "_id=7"; the URI is the intent's data as set in onCreate.
                    getContentResolver().update(getIntent().getData(), values, "_id=" + mRowId, null);
                    
                    // 정보 수정이 완료 후, 액티비티 종료
                    EditGroupActivity.this.finish();
            	}
            }
        });

        //------------------------------------------------------------------------------------------
	    // Group 편집 취소 button = Android back button
        //------------------------------------------------------------------------------------------	    
        mBtnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
            	// Edit group activity 종료
            	EditGroupActivity.this.finish();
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
    	
    	// 버튼 이미지 설정
        if (this.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
        	mBtnEdit.setBackgroundResource(R.drawable.common_btn_save_ko);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel_ko);        	
        } 
        else {
        	mBtnEdit.setBackgroundResource(R.drawable.common_btn_save);
            mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel);
        }
    }

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key finishes without saving and returns true so the default handling does not
		 // run; other keys go to the superclass.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	 
    /**
     * Loads one group by id and copies its values into the form and into the icon dialog.
     * startManagingCursor hands the cursor's lifecycle to the activity, so it is not closed here.
     */
    private void populateFields(long rowId) {
      	Cursor curGroup = getContentResolver().query(getIntent().getData(),
                                                            		GROUP_PROJECTION,
                                                            		"_id=" + rowId,
                                                            		null,
                                                            		"modified DESC");
      	startManagingCursor(curGroup);

        if (curGroup != null) {
        	// The id selection matches at most one row, so the "modified DESC" ordering does not
        	// change which row is read. If nothing matches, moveToFirst returns false and the
        	// reads below fail because the cursor has no current row.
        	curGroup.moveToFirst();
        }

    	// Groups
    	int groupTitleCol = curGroup.getColumnIndex("title");
    	int groupIconCol = curGroup.getColumnIndex("icon_index");
    	int groupLockCol = curGroup.getColumnIndex("lock_sw");

    	// DB에서 정보 꺼내 오기
        int iconIndex = curGroup.getInt(groupIconCol);
        // The dialog is given the stored index, so saving without opening the picker writes the
        // same icon_index back.
        mIconDialog.setSelectedIconIndex(iconIndex);
        
    	mTitle = curGroup.getString(groupTitleCol);
        // lock_sw is read as an integer, where 1 means locked and any other value means unlocked.
        mLock = (curGroup.getInt(groupLockCol) == 1) ? true : false;
    	
    	// set group title
    	EditText edtGroupTitle = (EditText)findViewById(R.id.edtGroupTitle);
    	edtGroupTitle.setText(mTitle);

    	// set group icon
    	ImageButton ibtnGroupIcon = (ImageButton)findViewById(R.id.ibtnGroupIcon);
    	// The stored index must lie inside GROUP_MINI_ICON_SET, the same set that the picker
    	// dialog uses.
    	ibtnGroupIcon.setImageResource(StoryMemo.GROUP_MINI_ICON_SET[iconIndex]);

    	// set group lock
    	PassiveToggle tglGroupLock = (PassiveToggle)findViewById(R.id.tglbtnGroupLock);
    	tglGroupLock.setChecked(mLock);
    }
}
