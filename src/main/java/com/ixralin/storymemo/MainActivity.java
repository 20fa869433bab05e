/*
 * Shows the home screen of memo groups: a paged grid of groups fed by a content-provider cursor,
 * plus All Memo and Alarm Memo tiles whose counts are summed from a second query. refreshDBAdapter
 * rebinds the grid and recomputes those counts; it runs in onCreate, onRestart and after a group
 * is deleted. Taps open MemoListActivity with a group id, going through ConfirmPassDialog first
 * for locked groups, while long presses offer edit or delete. The shared mIsButtonTouch flag
 * blocks repeat taps until onResume or a path that stays on this screen clears it.
 */
package com.ixralin.storymemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cauly.android.ad.AdView;
import com.google.ads.AdRequest;
import com.ixralin.storymemo.advertisement.AdvertisementDialog;
import com.ixralin.storymemo.dialog.ConfirmPassDialog;
import com.ixralin.storymemo.widgets.HExtendGridView;
import com.ixralin.storymemo.widgets.PageIndicator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity {	
	private static final String TAG = "MainActivity";
	/**
	 * Columns read for each grid cell; the adapter maps icon_index and title, and the click
	 * handlers read lock_sw from the same cursor row.
	 */
	public static final String[] GROUP_PROJECTION = new String[] {
		"_id",
		"title",
		"icon_index", 
		"lock_sw", 
		"memo_cnt"
	};
	
	/**
	 * Item ids handed to menu.add and matched again in onOptionsItemSelected; the order values
	 * given to menu.add set the display order.
	 */
	private static final int OPTION_MENU1 = Menu.FIRST+1; // add group
	private static final int OPTION_MENU2 = Menu.FIRST+2; // settings
	private static final int OPTION_MENU3 = Menu.FIRST+3; // help
	
	private HExtendGridView mGroupViewMain;
	private PageIndicator   mIndicator;
	private TextView mTxtAllMemoCount;
	private ImageView mImgAlarmMemoIcon;
	private TextView mTxtAlarmMemoTitle;
	private TextView mTxtAlarmMemoCount;
	/**
	 * Index picked in the removal dialog's single-choice list: 0 keeps the group's memos and 1
	 * deletes them; it is reset to 0 each time that dialog is built.
	 */
	private int mRemoveSelected;
	/**
	 * Cursor behind the current grid adapter, kept so refreshDBAdapter can stop managing and close
	 * it before querying a new one.
	 */
	private Cursor mCurs;
	
	private GroupListAdapter mGroupAdapter = null;
	/**
	 * Both add-group paths compare the adapter's row count with this value, so with 10 groups the
	 * add screen is not opened and the toast shows the limit instead.
	 */
	private static int mLimitGroup = 10; // group 최대 갯수
	
	private ConfirmPassDialog mConfirmDialog; // 비밀번호 입력 Dialog
	
	/**
	 * Recomputed on each refresh as the sum of memo_cnt over rows with alarm_sw set; the Alarm
	 * tile opens its list only while this is above zero.
	 */
	private int mAlarmMemoCnt = 0; // 알람이 Memo 갯수
	/**
	 * Set by the first tap on a grid item or button and checked first by each handler, so a second
	 * tap before the next screen shows does nothing; onResume clears it, as do the paths that stay
	 * here (limit toast, no-alarm toast, password dialog cancel).
	 */
	private Boolean mIsButtonTouch = false; // button event check
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.main_activity);
		
		// Cauly
        AdView caulyAd = (AdView) findViewById(R.id.ad);
        // AdMob
        com.google.ads.AdView adMob = (com.google.ads.AdView)findViewById(R.id.adView);

        // Compares the display names of the current locale's language and of Korean, so a Korean
        // locale shows the Cauly view and every other locale shows AdMob and starts a request for
        // it.
        if( getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.KOREAN.getDisplayLanguage()) )
        {
        	caulyAd.setVisibility(View.VISIBLE);
        	adMob.setVisibility(View.GONE);
        }else
        {
        	adMob.setVisibility(View.VISIBLE);
        	caulyAd.setVisibility(View.GONE);
        	
            // Initiate a generic request to load it with an ad         
            AdRequest request = new AdRequest();
            adMob.loadAd(request);
        }
        
		Intent intent = getIntent();
		// Gives the launch intent the group content URI when it arrives without data.
		if (intent.getData() == null) {
			intent.setData(StoryMemo.GroupColumns.CONTENT_URI);
		}
		
		// Group View 선언
		mGroupViewMain = (HExtendGridView)findViewById(R.id.groupViewMain);
		mIndicator = (PageIndicator)findViewById(R.id.groupPageIndicator);
		
		// Must run after mGroupViewMain and mIndicator are looked up, since it attaches both to
		// the new adapter.
		refreshDBAdapter();
		
	    // Item Click Event
		mGroupViewMain.setItemClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!mIsButtonTouch) {
					mIsButtonTouch = true;
					
					// The ITEM_POSITION tag holds a string: a grid row index for real groups, -1
					// for the All Memo tile and -2 for the Alarm Memo tile.
					int position = Integer.valueOf(v.getTag(HExtendGridView.ITEM_POSITION).toString());
					
					if(position >= 0){

						// Moves the adapter's cursor to this row so lock_sw can be read from it.
						Cursor c = (Cursor)mGroupAdapter.getItem(position);
						long _id = mGroupAdapter.getItemId(position);
						startManagingCursor(c);
						
						int group_lock = c.getColumnIndex("lock_sw");
						// Only a lock_sw of exactly 1 counts as locked.
						boolean isGroupLock = (c.getInt(group_lock) == 1) ? true:false;
						
						// Group Lock - Select Event Check
						if(isGroupLock){
							// A new dialog is built on each tap and kept in mConfirmDialog so the
							// listeners below can read its result and row id.
							mConfirmDialog = new ConfirmPassDialog(MainActivity.this);
						    mConfirmDialog.setRowId(_id);
						    // 비밀번호 입력에 대한 키패드 올라오게 구현(OnShowListener)
				            mConfirmDialog.setOnShowListener(new DialogInterface.OnShowListener(){
				                @Override
				                public void onShow(DialogInterface dialog) {
				                	EditText confirmPass = (EditText)mConfirmDialog.findViewById(R.id.edtConfirmPass);
				                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);       
				                    im.showSoftInput(confirmPass, 0);
				                }
				            }); 
						    
							// Dismiss fires on every close, so the group's memo list opens only
							// when the dialog reports a correct password.
							mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									Boolean isCorrectPass = mConfirmDialog.isCorrectPass();
									long rowId = mConfirmDialog.getRowId();
									
									if(isCorrectPass){
										Intent intentEditGroup = new Intent(MainActivity.this, MemoListActivity.class);
										intentEditGroup.putExtra("group_id", rowId);
										startActivity(intentEditGroup);
									} 
								}
							});
						    mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mIsButtonTouch = false; // Lock Group - Dialog Cancel시 flag 초기화 
								}
							});
							mConfirmDialog.show();
						}else{
							// Group Title Click
							Intent intentEditGroup = new Intent(MainActivity.this, MemoListActivity.class);
							intentEditGroup.putExtra("group_id", _id);
							startActivity(intentEditGroup);
						}
					}else if(position == -1){
						// All Memo Click
						long rowId = Long.valueOf(v.getTag(HExtendGridView.ITEM_POSITION).toString());
						Intent intentEditGroup = new Intent(MainActivity.this, MemoListActivity.class);
                        intentEditGroup.putExtra("group_id", rowId);
                        startActivity(intentEditGroup);
					}else if(position == -2){
						// Alarm Memo Click
						if(mAlarmMemoCnt > 0){
							// Likewise passes -2 as the group id for the alarm view.
							long rowId = Long.valueOf(v.getTag(HExtendGridView.ITEM_POSITION).toString());
							Intent intentEditGroup = new Intent(MainActivity.this, MemoListActivity.class);
							intentEditGroup.putExtra("group_id", rowId);
							startActivity(intentEditGroup);
						}else{
							// With no alarm memos nothing opens, so the guard is released to allow
							// further taps.
							Toast.makeText(MainActivity.this, getResources().getString(R.string.no_alarm_toast), Toast.LENGTH_SHORT).show();
							mIsButtonTouch = false;
						}
					}
				}
			}
		});
		
		mGroupViewMain.setItemLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				Map<String, String> info = new HashMap<String, String>();
				// Both tags are copied as strings; dialogSelectAction parses them back to an int
				// row index and a long group id.
				info.put("position", v.getTag(HExtendGridView.ITEM_POSITION).toString());
				info.put("group_id", v.getTag(HExtendGridView.ITEM_ID).toString());
				dialogSelectAction(info).show();
				
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});
		
		/**
		 * [BUTTON EVENT]
		 * 
		 * touch event check 
		 * - flag 이용 acitivity restart, resume시 초기화
		 */
		// add group button
		ImageView btnAddGroup = (ImageView)findViewById(R.id.imgAddGroupBtn);
		// settings button
		ImageView btnSettings = (ImageView)findViewById(R.id.imgSettingsBtn);
		
		btnAddGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsButtonTouch) {
					mIsButtonTouch = true;
					
					// The group count is the row count of the adapter built from the group query.
					int group_cnt = mGroupAdapter.getCount();
					
					if (group_cnt >= mLimitGroup) {	
						mIsButtonTouch = false;
						Toast.makeText(MainActivity.this, getString(R.string.limit_group, String.valueOf(mLimitGroup)), Toast.LENGTH_SHORT).show();
					} else {
						Intent intentAddGroup = new Intent(MainActivity.this, AddGroupActivity.class);
						startActivity(intentAddGroup);
					}
				}
			}
		});
		
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsButtonTouch) {
					mIsButtonTouch = true;
					Intent intentSettings = new Intent(MainActivity.this, SettingsActivity.class);
					startActivity(intentSettings);
				}
			}
		});
	}
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	// Re-queries after returning from another activity, so groups added, edited or emptied
    	// there show up with fresh counts.
    	refreshDBAdapter();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
    	
    	// touch event check
		if( mIsButtonTouch ){
			mIsButtonTouch = false;
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch( keyCode )
        {
        case KeyEvent.KEYCODE_BACK:
        	// Back asks for confirmation instead of finishing; returning true consumes the key so
        	// the default back handling does not also run.
        	dialogExitSmemo().show();
            break;
        default:
    		result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The array needs at least three entries: index 0 is add group, 1 settings and 2 help,
        // which SettingsActivity also reads.
        String[] items = getResources().getStringArray(R.array.group_option_items);
        
		menu.add(Menu.NONE, OPTION_MENU1, Menu.NONE, items[0]).setIcon(R.drawable.group_menu_addgroup_n);
		menu.add(Menu.NONE, OPTION_MENU2, Menu.NONE+1, items[1]).setIcon(R.drawable.group_menu_settings_n);
		menu.add(Menu.NONE, OPTION_MENU3, Menu.NONE+2, items[2]).setIcon(R.drawable.group_menu_help_n);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_MENU1: // add group
			int group_cnt = mGroupAdapter.getCount();
			
			// Same limit check as the add button; this menu path never sets the tap guard, so
			// clearing it here only resets state.
			if (group_cnt >= mLimitGroup) {	
				mIsButtonTouch = false;
				Toast.makeText(MainActivity.this, getString(R.string.limit_group, String.valueOf(mLimitGroup)), Toast.LENGTH_SHORT).show();
				break;
			}
			
			Intent intentAddGroup = new Intent(this, AddGroupActivity.class);
			startActivity(intentAddGroup);
			
			break;
		case OPTION_MENU2: // settings
			Intent intentSettings = new Intent(this, SettingsActivity.class);
			startActivity(intentSettings);
			
			break;
		case OPTION_MENU3: // help
			Intent intentHelp = new Intent(this, HelperActivity.class);
			startActivity(intentHelp);
			
			break;
		}
		
		// Returns true for every item, including ids not matched above.
		return true;
	}
	
	// Group List Data Binding
	private void refreshDBAdapter(){
		// The cursor of the previous binding is released before the new one is queried.
		if(mCurs!=null){
			stopManagingCursor(mCurs);
			mCurs.close();
		}
		// Group List Normal DB Adapter - init
		mCurs = getContentResolver().query(StoryMemo.GroupColumns.GROUPMAIN_URI, GROUP_PROJECTION, null, null, null);
		// Hands the cursor to the activity's lifecycle handling until stopManagingCursor is called
		// on the next refresh.
		startManagingCursor(mCurs);
		
		// A new adapter is built on every refresh; icon_index is bound to the icon view and title
		// to the title view.
		mGroupAdapter = new GroupListAdapter(this, R.layout.group_list_item, mCurs, 
	            new String[] {    //Mapping할 Cursor의 컬릅명
	            		"icon_index",
						"title"
	            }, new int[] {    //실제 Mapping될 View resource id...
	            		R.id.imgGroupItem_Icon,
						R.id.txtGroupItem_Title 
	            });
		
		// The indicator is set before the adapter, and both are reattached on each refresh.
		mGroupViewMain.setPageIndicator(mIndicator);
		mGroupViewMain.setAdapter(mGroupAdapter);
		
		// All Group DB Adapter - init
		Cursor curs = getContentResolver().query(StoryMemo.GroupColumns.GROUPMAIN_COUNT_URI, 
				new String[] { "alarm_sw", "lock_sw", "memo_cnt" }, 
				null, null, null);
		startManagingCursor(curs);
		
		// The count query returns rows carrying alarm, lock and memo count columns; the loop below
		// walks every row once, starting from the first.
		if(curs!=null){
			curs.moveToFirst();
			int all_memo_cnt = 0; // All 메모 갯수 - Lock 메모 개수 제외
			int memo_total_cnt = 0; // All 메모 전체 갯수
			mAlarmMemoCnt = 0; // Alarm 메모 갯수
			
			int group_alarm = curs.getColumnIndex("alarm_sw");
			int group_lock = curs.getColumnIndex("lock_sw");
			int memo_count = curs.getColumnIndex("memo_cnt");
			
			// With rows (lock 0, alarm 0, 3 memos) and (lock 1, alarm 1, 2 memos), all_memo_cnt
			// becomes 3, mAlarmMemoCnt 2 and memo_total_cnt 5, so the tiles read 3/5 and 2.
			for(int i = 0; i < curs.getCount(); i++){
				int alarm_onoff = curs.getInt(group_alarm);
				int group_lock_sw = curs.getInt(group_lock);
				int count = curs.getInt(memo_count);
				
				// Memos in locked groups are left out of the visible count but still added to the
				// total.
				if(group_lock_sw == 0){
					all_memo_cnt += count;
				}
				if(alarm_onoff != 0){
					mAlarmMemoCnt += count;
				}
				memo_total_cnt += count;
				
				curs.moveToNext();
			}
			if(curs!=null)curs.moveToFirst();
			
			mTxtAllMemoCount = (TextView)findViewById(R.id.txtAllMemo_Cnt);
			mTxtAlarmMemoTitle = (TextView)findViewById(R.id.txtAlarmMemo_Title);
			mTxtAlarmMemoCount = (TextView)findViewById(R.id.txtAlarmMemo_Cnt);
			mImgAlarmMemoIcon = (ImageView)findViewById(R.id.imgAlarmMemo_Icon);
			
			mTxtAllMemoCount.setText(all_memo_cnt + "/" + memo_total_cnt);
			mTxtAlarmMemoCount.setText(String.valueOf(mAlarmMemoCnt));
			
			// Normal colours and icon when alarm memos exist, gray ones when the count is zero,
			// matching the click handler that opens the alarm view only above zero.
			if(mAlarmMemoCnt > 0){
				mTxtAlarmMemoTitle.setTextColor(getResources().getColor(R.color.default_group_title));
				mTxtAlarmMemoCount.setTextColor(getResources().getColor(R.color.default_group_count));
				mTxtAlarmMemoCount.setBackgroundResource(R.drawable.group_default_count);
				mImgAlarmMemoIcon.setBackgroundResource(R.drawable.group_alarm_n);
			}else{
				mTxtAlarmMemoTitle.setTextColor(getResources().getColor(R.color.default_group_title_gray));
				mTxtAlarmMemoCount.setTextColor(getResources().getColor(R.color.default_group_count_gray));
				mTxtAlarmMemoCount.setBackgroundResource(R.drawable.group_default_count_gray);
				mImgAlarmMemoIcon.setBackgroundResource(R.drawable.group_alarm_n_gray);
			}
			// The counts are shown, so the cursor is released at once.
			stopManagingCursor(curs);
			curs.close();
		}
	}
	
	/**
	 * Builds the long-press action list for one group: item 0 opens EditGroupActivity with the
	 * group id, item 1 starts removal, which for a locked group first requires the password.
	 */
	private Dialog dialogSelectAction(final Map<String, String> info) {
		AdvertisementDialog.Builder builder = new AdvertisementDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.group_dialog_title1);
		builder.setItems(R.array.group_dialog_actions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) { // 속성보기
					
					Intent intentEditGroup = new Intent(MainActivity.this, EditGroupActivity.class);
					intentEditGroup.putExtra("group_id", Long.valueOf(info.get("group_id")));
					startActivity(intentEditGroup);
				} else if (which == 1) { // 삭제
					// Reads the lock flag from the adapter row at the stored position, not by
					// looking up the group id.
					Cursor c = (Cursor) mGroupAdapter.getItem(Integer.valueOf(info.get("position")));
					startManagingCursor(c);
					
					int group_lock = c.getColumnIndex("lock_sw");
					boolean isGroupLock = (c.getInt(group_lock) == 1) ? true:false;
					// Lock Group - 삭제시 암호 확인
					if(isGroupLock){
						mConfirmDialog = new ConfirmPassDialog(MainActivity.this);
					    mConfirmDialog.setRowId(Long.valueOf(info.get("group_id")));
					    // 비밀번호 입력에 대한 키패드 올라오게 구현(OnShowListener)
					    mConfirmDialog.setOnShowListener(new DialogInterface.OnShowListener(){
			                @Override
			                public void onShow(DialogInterface dialog) {
			                	EditText confirmPass = (EditText)mConfirmDialog.findViewById(R.id.edtConfirmPass);
			                    InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);       
			                    im.showSoftInput(confirmPass, 0);
			                }
			            }); 
					    
						// Only a correct password leads on to the removal dialog; any other
						// dismissal ends the flow with nothing deleted.
						mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Boolean isCorrectPass = mConfirmDialog.isCorrectPass();
								long rowId = mConfirmDialog.getRowId();
								
								if(isCorrectPass)
								{
									final InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
									final IBinder confirmPassBinder = ((EditText)mConfirmDialog.findViewById(R.id.edtConfirmPass)).getWindowToken();
									// Hides the keyboard raised by the show listener before the
									// removal dialog appears.
									im.hideSoftInputFromWindow(confirmPassBinder, 0); 
									
									// 그룹 제거에 대한 Alert Dialog
									dialogRemoveGroup(rowId).show();
								}
							}
						});
						mConfirmDialog.show();
					}else{
						// 그룹 제거에 대한 Alert Dialog
						dialogRemoveGroup(Long.valueOf(info.get("group_id"))).show();
					}
				} 
			}
		});
		AdvertisementDialog dialog = builder.create();
		return dialog;
	}

	// 그룹 삭제시 Alert Dialog
	private Dialog dialogRemoveGroup(final long groupId) {
		// Starts each removal on the first choice, which keeps the memos; the list listener
		// updates this index and the Yes handler reads it.
		mRemoveSelected = 0;

		AdvertisementDialog.Builder builder = new AdvertisementDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.confirmation);
		builder.setSingleChoiceItems(R.array.group_dialog_remove_actions, mRemoveSelected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mRemoveSelected = which;
			}
		});

		builder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The group row is deleted first; both branches then match memos by the same group
				// id.
				getContentResolver().delete(StoryMemo.GroupColumns.CONTENT_URI, "_id=" + groupId, null);

				if (mRemoveSelected == 0) { // 관련 메모 남겨두기 선택시,
					ContentValues value = new ContentValues();
					// Kept memos get group_id -1, the same id the All Memo tile opens with.
					value.put("group_id", -1);
					getContentResolver().update(StoryMemo.MemoColumns.CONTENT_URI, value,
							"group_id=" + groupId, null);
					Toast.makeText(MainActivity.this, getResources().getString(R.string.removegroup_alert1), Toast.LENGTH_SHORT).show();
				} else if (mRemoveSelected == 1) { // 관련 메모 삭제 선택시
					getContentResolver().delete(StoryMemo.MemoColumns.CONTENT_URI, "group_id=" + groupId, null);
					Toast.makeText(MainActivity.this, getResources().getString(R.string.removegroup_alert2), Toast.LENGTH_SHORT).show();
					
					// The entries stored under this group id in both preference files are removed
					// only when the memos are deleted.
					SharedPreferences pref_expanded_list = getSharedPreferences("EXPANDED_LIST", MODE_PRIVATE);
					SharedPreferences.Editor pref_expanded_list_Editor = pref_expanded_list.edit();
					pref_expanded_list_Editor.remove(String.valueOf(groupId)).commit();
					
					SharedPreferences pref_group_list_count = getSharedPreferences("PREF_GROUP_LIST_COUNT", MODE_PRIVATE);
					SharedPreferences.Editor pref_group_list_count_Editor = pref_group_list_count.edit();
					pref_group_list_count_Editor.remove(String.valueOf(groupId)).commit();
				}
				
				// Re-queries so the grid and both tiles drop the deleted group and its counts.
				refreshDBAdapter();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AdvertisementDialog dialog = builder.create();
		return dialog;
	}
	
	// Smemo 종료 확인창
	private Dialog dialogExitSmemo() {
		AdvertisementDialog.Builder builder = new AdvertisementDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.exit_dialog_title);
		builder.setMessage(getResources().getString(R.string.exit_smemo));

		builder.setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes ends this activity; No only closes the dialog.
				finish();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AdvertisementDialog dialog = builder.create();
		return dialog;
	}
}
