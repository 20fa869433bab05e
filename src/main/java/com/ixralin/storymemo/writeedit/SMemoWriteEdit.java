/*
 * Creates a new memo or edits an existing one: title, body, an optional photo, a GPS position, a
 * letter theme, a group and an alarm. The photo is kept as a string with one character per image
 * byte. onCreate reads the intent extras and any saved state, initView binds the views, and
 * getMemo fills them either from the memo's row (doEditAction) or with defaults (doAddAction).
 * Camera and album picks, alarm settings and full-screen text edits come back through
 * onActivityResult and update shared fields: the photo trio mPhotoUri/savedPhoto/selectedPhoto,
 * GPS_Latitude/GPS_Longitude and mAlarmInfo. softkeySave writes the row with updateMemo or
 * insertMemo, then calls registerAlarm, which needs the stored id, and notifies the app widget
 * before finishing. The guard flags mImageBtnClick and the static mMenu_Pressed block repeated
 * taps until onResume or a dialog callback clears them, and in edit mode a horizontal fling
 * relaunches this activity on the neighbouring memo.
 */
package com.ixralin.storymemo.writeedit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cauly.android.ad.AdView;
import com.google.ads.AdRequest;
import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;
import com.ixralin.storymemo.advertisement.AdvertisementDialog;
import com.ixralin.storymemo.alarm.AlarmIcon;
import com.ixralin.storymemo.alarm.AlarmInfo;
import com.ixralin.storymemo.alarm.AlarmMainActivity;
import com.ixralin.storymemo.alarm.AlarmUtil;
import com.ixralin.storymemo.appwidget.BaseAppWidgetUtil;
import com.ixralin.storymemo.appwidget.SubAppWidgetBaseActivity;
import com.ixralin.storymemo.cyworld.NateMain;
import com.ixralin.storymemo.dialog.ConfirmPassDialog;
import com.ixralin.storymemo.dialog.LetterThemeIconDialog;
import com.ixralin.storymemo.facebookutils.FacebookConstant;
import com.ixralin.storymemo.facebookutils.FacebookPreferenceUtil;
import com.ixralin.storymemo.facebookutils.FacebookUtil;
import com.ixralin.storymemo.messageutils.MessageUtil;
import com.ixralin.storymemo.twitterutils.PreferenceUtil;
import com.ixralin.storymemo.twitterutils.TwitterUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

import twitter4j.TwitterException;

/**
 * Implements LocationListener to receive location fixes while a camera pick is pending, and the
 * gesture and touch listeners to turn horizontal flings into memo navigation. The remaining
 * interface callbacks do nothing or return false.
 */
public class SMemoWriteEdit extends SubAppWidgetBaseActivity implements
		LocationListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	private static final String TAG = "SMemoWriteEdit";

	/**
	 * Opened on storymemo.db in onCreate and closed in onDestroy. It serves only the raw SQL of
	 * the group list and of swipe navigation; single-row reads and writes go through the content
	 * resolver.
	 */
	private SQLiteDatabase mDB;
	public static final String DATABASE_NAME = "storymemo.db";

	/**
	 * doEditAction and sendMMS look these columns up by name, so their order does not matter, but
	 * each name must exist in the memos table.
	 */
	private static final String[] MEMO_PROJECTION = new String[] { "_id", "group_id",
			"title", "body", "photo_byte",
			"gps_latitude", "gps_longitude",
			"created_date", "letter_theme", 
			"alarm_mode", "alarm_info"
			, "alarm_ringtone_uri_string"};

	/**
	 * Group of the memo being written; -1 (ALL_MEMO_STATE) stands for the all-memo view. It is
	 * written to group_id on save and limits which memos nextMemo and prevMemo walk through.
	 */
	private long mCurrentGroupId;
	private long mCreateTime;
	/**
	 * Decimal text of the memo_id extra, so a missing extra gives "0". It is spliced into
	 * selection strings and compared as text against _id values during swipe navigation.
	 */
	private String memoId;

	/**
	 * Holds the "MM, dd, yyyy" text from getDateFormat until setEditDate replaces it with the
	 * localized label; mTime is likewise overwritten by setEditTime.
	 */
	private String mDate;
	private String mTime;
	

	/**
	 * True when an existing row is opened. It chooses doEditAction or doAddAction and updateMemo
	 * or insertMemo, and it enables the delete and publish items, fling navigation and the
	 * alarm-icon receiver.
	 */
	private boolean mEditState = false;
	/**
	 * Set from the allMemo extra and by changeGroup. In add mode it moves a new memo into group
	 * -1, and during navigation it switches to the query that spans every unlocked group.
	 */
	private boolean mAllMemo = false;

	/**
	 * Values restored by onCreate from onSaveInstanceState. All four stay null on a fresh start,
	 * which is how getMemo tells a fresh start from a restore.
	 */
	private String mTempTitle;
	private String mTempContent;
	private String mTempLetterTheme;
	private String mTempPhotoUri;
	
	/**
	 * Recreated by constructAlarmInfo in getMemo before doEditAction or doAddAction fill it. Its
	 * saved flag decides whether registerAlarm does anything at save time.
	 */
	private AlarmInfo mAlarmInfo;

	/**
	 * Item ids for the options menu; DELETE and PUBLISH are only added in edit mode.
	 */
	private static final int PAPER_MENU_ID = Menu.FIRST;
	private static final int GROUP_MENU_ID = Menu.FIRST + 1;
	private static final int ALARM_MENU_ID = Menu.FIRST + 2;
	private static final int DELETE_MENU_ID = Menu.FIRST + 3;
	private static final int PUBLISH_MENU_ID = Menu.FIRST + 4;

	private TextView mGroupName;
	private TextView mEditDate;
	private TextView mEditTime;
	private TextView mEditTitle;
	private TextView mEditContent;
	private ImageView mPhoto;
	private Button mCameraBtn;
	private Button mAlbumBtn;
	private ImageView mGpsViewBtn;
	private ImageButton mWriteBtn;
	private ImageButton mLetterTheme;
	private Button mGroupNameBtn;
	private ImageButton mBtnAlarm;

	/**
	 * Uri text of a photo picked in this session, or the sentinel "noProfile" when there is none.
	 * savedPhoto holds the encoded photo already stored in the row, and selectedPhoto holds the
	 * encoded form of the new pick. updateMemo prefers the new pick, then the stored photo.
	 */
	private String mPhotoUri;
	/**
	 * Position saved with the memo. The pair 0/0 means no position: gpsViewBool hides the map
	 * button for it.
	 */
	private double GPS_Latitude = 0;
	private double GPS_Longitude = 0;
	private String savedPhoto = null;
	private String selectedPhoto = null;

	/**
	 * Used both as request codes for onActivityResult and as item indices in the DIALOG_NEW_PHOTO
	 * list, so the order of R.array.from_photo must match them.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_NEW_PHOTO = 1;
	private static final int DIALOG_CHANGE_PHOTO = 2;
	private static final int DIALOG_GROUP_LIST = 3;
	private static final int DIALOG_PHOTO_NOTFIND = 4;
	private static final int DIALOG_PUBLISH = 5;

	/**
	 * Re-entry guard set by the save, cancel, camera, album, map and alarm buttons and cleared in
	 * onResume. While it is set, the group, photo, write and theme taps are ignored.
	 */
	private Boolean mImageBtnClick = false;

	/**
	 * Group id text for the all-memo view; changeGroup and doAddAction parse it to the long -1.
	 */
	private static final String ALL_MEMO_STATE = "-1";
	/**
	 * Index into the StoryMemo letter-theme arrays that a new memo starts with.
	 */
	private static final String DEFAULT_LETTER_THEME = "0";

	/**
	 * Scratch bitmap written by photoFromStrDecode and shown right after. onPause drops the
	 * reference.
	 */
	private Bitmap mBitmap = null;

	/**
	 * locManager is only set once getGpsLocation has run, so every removeUpdates call checks it
	 * for null first.
	 */
	private LocationManager locManager;
	private Location myLocation = null;
	private String bestProvider = null;

	/**
	 * Static, so it is shared by every instance of this screen. It blocks further menu actions
	 * until a dialog callback or onResume sets it back to true.
	 */
	private static boolean mMenu_Pressed = true;
	/**
	 * Holds the encoded photo string, not a uri. The map button hands it to GpsViewActivity as
	 * Image_Uri.
	 */
	private String GPS_Thumbnail_Uri;
	private String letterThemeId;
	
	/**
	 * Copies of the View visibility constants used by gpsViewBool.
	 */
	private final int VISIBLE = View.VISIBLE;
	private final int INVISIBLE = View.INVISIBLE;

	public static final String GROUP_TABLE_NAME = "groups";
	public static final String MEMO_TABLE_NAME = "memos";
	
	/**
	 * True only when the locale's text form is exactly ko_KR. It selects the Korean button art and
	 * the Korean date and time layouts.
	 */
	private Boolean mLanguageKor = false;
	
	/**
	 * Static reference to the horizontal scroll view. initView reassigns it on each creation and
	 * gives it this activity as its touch listener.
	 */
	private static HorizontalScrollView Scroll_Horizontal;
    /**
     * A fling turns the page only when it covers more than 180 px horizontally and moves faster
     * than 200 px per second along x.
     */
    private static final int SWIPE_MIN_DISTANCE = 180;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector mGestureDetector;
    private FacebookUtil mFacebook;
    private TwitterUtil mTwitter;
    /**
     * Request codes for the EditContent screen and the alarm screen, matched in onActivityResult.
     */
    private static final int EDIT_CONTENT_REQUEST = 3;
    private static final int ACTION_ALARM = 4;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smemo_write_edit);
		
		com.cauly.android.ad.AdView caulyView = (com.cauly.android.ad.AdView) findViewById( R.id.ad );
		com.google.ads.AdView admobView = (com.google.ads.AdView) findViewById(R.id.adView);
		
		// The ad view is chosen by display language. A Korean display language shows the Cauly
		// view; any other shows the com.google.ads view and loads a fresh request into it.
		String mDisplayLanguage = getResources().getConfiguration().locale.getDisplayLanguage();
		if(mDisplayLanguage.equals(Locale.KOREAN.getDisplayLanguage())) {
			caulyView.setVisibility(View.VISIBLE);
			admobView.setVisibility(View.GONE);
		} else {
			admobView.setVisibility(View.VISIBLE);
			caulyView.setVisibility(View.GONE);
			com.google.ads.AdView adView = (com.google.ads.AdView) findViewById(R.id.adView);
			  AdRequest adRequest = new AdRequest();
			  adView.loadAd(adRequest);
		}
		
		final Intent intent = getIntent();

		// updateMemo writes through getIntent().getData(), so a launch without a data uri gets the
		// memo content uri before any save can run.
		if (intent.getData() == null) {
			intent.setData(StoryMemo.MemoColumns.CONTENT_URI);
		}
		// The launching intent must carry an extras bundle. Absent keys read as 0 or false, which
		// gives memoId "0".
		setCurrentGroupId(intent.getExtras().getLong("group_id"));
		memoId = String.valueOf(intent.getExtras().getLong("memo_id"));
		mEditState = intent.getExtras().getBoolean("editState");
		mAllMemo = intent.getExtras().getBoolean("allMemo");
		// MODE_PRIVATE keeps the database file readable only by this app. The handle stays open
		// until onDestroy.
		mDB = this.openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
		
		mTwitter = new TwitterUtil(this);
		mFacebook = new FacebookUtil(this);
				
		// A null bundle means a fresh start. Otherwise the text, theme and photo uri from
		// onSaveInstanceState are held in the temp fields for getMemo to apply.
		if (savedInstanceState == null) {
			mTempTitle = null;
			mTempContent = null;
			mTempLetterTheme = null;
			mTempPhotoUri = null;
		} else {
			mTempTitle = savedInstanceState.getString("tempTitle");
			mTempContent = savedInstanceState.getString("tempContent");
			mTempLetterTheme = savedInstanceState.getString("tempLetterTheme");
			mTempPhotoUri = savedInstanceState.getString("mPhotoUri");
		}
		
		// When the widget launches the edit, the memo's group is read back through
		// getGroupIdfromDB instead of taken from the extras. A null result shows a toast and
		// closes the screen before any view is built.
		boolean bAppWidget = isAppWidget();
		if( bAppWidget ) {
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
			if( mEditState ) {
				mUpdateMemoIdL  = intent.getLongExtra( "memo_id", 0 ); 
				Intent appIntent = getIntent();
				appIntent.setData(StoryMemo.MemoColumns.CONTENT_URI);
				
				String groupIdStr = getGroupIdfromDB();
				if( groupIdStr == null ) {
					Toast.makeText(this, R.string.appwidget_no_body, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				setCurrentGroupId(Long.valueOf(groupIdStr));
			}
		} else {
			// Outside the widget, mIMemoIdL keeps its current value unless memo_id is present; it
			// later goes into the widget update broadcast and chooses the alarm slot.
			mIMemoIdL = intent.getLongExtra( "memo_id", mIMemoIdL ); 
		}
		
		// This compares the whole locale text, not the display language used for the ads. A Korean
		// locale with another country or none therefore gets Korean ads but the English layouts.
		if(String.valueOf(getResources().getConfiguration().locale).equals("ko_KR")) {
			mLanguageKor = true;
		}
		
		// The order matters: initView binds the views that getMemo fills, and setEditLayout
		// restyles the body view only after the content is in place.
		initView();
		getMemo();
		setEditLayout();
	}

	/**
	 * Only text, theme id and the picked photo uri are kept. After a restore, setTakePhotoImg
	 * rebuilds the encoded photo and the preview from the uri.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempTitle", mEditTitle.getText().toString());
		outState.putString("tempContent", mEditContent.getText().toString());
		outState.putString("tempLetterTheme", getLetterThemeId());
		outState.putString("mPhotoUri", mPhotoUri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, PAPER_MENU_ID, 0, R.string.paper_menu).setIcon(R.drawable.ic_menu_paper);
		menu.add(0, GROUP_MENU_ID, 0, R.string.group_menu).setIcon(R.drawable.ic_menu_select_group);
		menu.add(0, ALARM_MENU_ID, 0, R.string.alarm_menu).setIcon(R.drawable.ic_menu_alarm);
		
		// Delete and publish act on memoId, so they are only offered for rows that already exist.
		if (mEditState) {
			menu.add(0, DELETE_MENU_ID, 0, R.string.delete_menu).setIcon(R.drawable.ic_menu_delete_memo);
			menu.add(0, PUBLISH_MENU_ID, 0, R.string.publish_menu).setIcon(R.drawable.ic_menu_sns);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The first selection clears the static guard, and every later selection falls through to
		// the superclass until a dismiss, cancel or onResume sets the guard again.
		if(mMenu_Pressed){
			mMenu_Pressed = false;
			switch (item.getItemId()) {
				case PAPER_MENU_ID:
					final LetterThemeIconDialog LetterIconDialog = new LetterThemeIconDialog(SMemoWriteEdit.this);
					
					LetterIconDialog.setIconResources(StoryMemo.LETTER_THEME_ICON_SET);
					LetterIconDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The dismiss listener also runs after a cancel, so the index the
							// dialog reports is applied in both cases.
							int position = LetterIconDialog.getSelectedIconIndex();
							setLetterThemeId(String.valueOf(position));
							mMenu_Pressed = true;
						}
					});
					LetterIconDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mMenu_Pressed = true;
						}
					});
					
					LetterIconDialog.show();
					return true;
				case GROUP_MENU_ID:
					showDialog(DIALOG_GROUP_LIST);
					return true;
				case ALARM_MENU_ID:{
						// The alarm screen gets the current mode, the info array and the ringtone
						// uri; its answer arrives in onActivityResult under ACTION_ALARM.
						int mode = mAlarmInfo.getAlarmMode();
						int[] info = mAlarmInfo.getAlarmInfoForIntent();
						String ringtoneUriString = mAlarmInfo.getAlarmRingtoneUriString();
						Intent intent = new Intent();
						intent.setClass(SMemoWriteEdit.this, AlarmMainActivity.class);
						intent.putExtra("AlarmMode", mode);
						intent.putExtra("AlarmInfomation", info);
						intent.putExtra("AlarmRingtoneUriString", ringtoneUriString);
						startActivityForResult(intent, ACTION_ALARM);
					}
					return true;
				case DELETE_MENU_ID:{
					// Removes the row by _id and the widget tied to that memo, then closes without
					// saving. No alarm is cancelled here.
					String strSQL = "_id=" + memoId;
					getContentResolver().delete(StoryMemo.MemoColumns.CONTENT_URI, strSQL, null);
					BaseAppWidgetUtil.removeAppWidget(Long.valueOf(memoId), this);
					finish();
					return true;
				}
				case PUBLISH_MENU_ID:
					showDialog(DIALOG_PUBLISH);
					return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Refreshes myLocation from the best enabled provider that is low-power and coarse, honouring
	 * the pref_gps_sw setting, which is on by default. Updates every 1000 ms or 5 m are requested
	 * only when a last known fix exists; otherwise myLocation stays null and the photo is saved at
	 * 0/0. Only profileCamera calls this.
	 */
	private void getGpsLocation() {
		SharedPreferences gpsSettings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		boolean isGpsOn =  gpsSettings.getBoolean("pref_gps_sw", true);
		if(!isGpsOn){
			myLocation = null;
		}else{
			
			locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);

			bestProvider = locManager.getBestProvider(criteria, true);
			
			if(bestProvider != null){
				// The network provider is only used while Wi-Fi or mobile data is connected
				if(LocationManager.NETWORK_PROVIDER.equals(bestProvider)) {
					ConnectivityManager manager
					= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					boolean isWifiConn = wifiInfo != null && wifiInfo.isConnected();
					NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					boolean is3GConn = mobileInfo != null && mobileInfo.isConnected();
					
					if(isWifiConn||is3GConn){
						myLocation = locManager.getLastKnownLocation(bestProvider);
						if(myLocation != null){
							locManager.requestLocationUpdates(bestProvider, 1000, 5, this);
						}
					}
				}else{
					myLocation = locManager.getLastKnownLocation(bestProvider);
					if(myLocation != null){
						locManager.requestLocationUpdates(bestProvider, 1000, 5, this);
					}
				}
			}
		}
	}

	/**
	 * Must run before getMemo and setLetterThemeId, which write into these views. The gesture
	 * detector created here feeds onFling.
	 */
	public void initView() {
		
		
		Scroll_Horizontal = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        Scroll_Horizontal.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(this, this);
		
		mGroupName = (TextView) findViewById(R.id.group_name);
		mGroupNameBtn = (Button) findViewById(R.id.group_move_btn);
		mEditDate = (TextView) findViewById(R.id.edit_date);
		mEditTime = (TextView) findViewById(R.id.edit_time);
		mEditTitle = (TextView) findViewById(R.id.edit_title);
		mEditContent = (TextView) findViewById(R.id.edit_content);
		mPhoto = (ImageView) findViewById(R.id.photo_myprofile);
		mCameraBtn = (Button) findViewById(R.id.camera_photo_btn);
		mAlbumBtn = (Button) findViewById(R.id.album_photo_btn);
		mGpsViewBtn = (ImageView) findViewById(R.id.gpsview);
		mWriteBtn = (ImageButton) findViewById(R.id.memo_write_btn);
		mLetterTheme = (ImageButton) findViewById(R.id.letter_theme_btn);
		mBtnAlarm = (ImageButton)findViewById(R.id.btnAlarm);
		
		// The coordinates are still 0/0 at this point, so the map button starts hidden until a
		// memo or photo supplies a position.
		gpsViewBool(GPS_Latitude, GPS_Longitude);
		setWidgetListeners();

		mEditTitle.setSelected(true);
		
		if(mLanguageKor){
			
			// The Korean layout only swaps the save and cancel button art; the click handlers come
			// from the layout.
			Button mLeftBtn = (Button)findViewById(R.id.leftBtn);
			Button mRightBtn = (Button)findViewById(R.id.rightBtn);
			mLeftBtn.setBackgroundResource(R.drawable.common_btn_save_ko);
			mRightBtn.setBackgroundResource(R.drawable.common_btn_cancel_ko);
		}
	}

	/**
	 * mCreateTime starts as now and doEditAction replaces it with the stored created_date. The
	 * date and time labels therefore show the creation time for existing memos and the current
	 * time for new ones.
	 */
	private void getMemo() {
		mCreateTime = System.currentTimeMillis();
		constructAlarmInfo();
		if (mEditState) {
			doEditAction();
		} else {
			doAddAction();
		}
		AlarmIcon.setAlarmIcon(mAlarmInfo.getAlarmMode(), mBtnAlarm);
		
		mGroupName.setText(getGroupTitle(String.valueOf(getCurrentGroupId())));
		setEditDate(mDate);
		setEditTime();
		// On a fresh start the loaded memo is shown as is. After a restore the saved text, theme
		// and photo uri override the loaded values, and the picked photo is re-encoded from its
		// uri.
		if (mTempTitle == null && mTempContent == null && mTempLetterTheme == null && 
				mTempPhotoUri == null && mPhotoUri.equals("noProfile") ) {
			Log.e(TAG, "mPhotoUri : " + mPhotoUri);
			setPhotoImg();
		} else {
			mEditTitle.setText(mTempTitle);
			mEditContent.setText(mTempContent);
			setLetterThemeId(mTempLetterTheme);
			mPhotoUri = mTempPhotoUri;
			setTakePhotoImg();
		}
	}
	
	/**
	 * Returns the localized all-memo label for "-1". Otherwise it reads the group's title and
	 * expects the row to exist, since the result of moveToFirst is not checked.
	 */
	private String getGroupTitle(String group_id) {

		String strTitle = "";
		if (group_id.equals(ALL_MEMO_STATE)) {
			strTitle = getResources().getString(R.string.allmemo);
		} else {
			Cursor curTitle = managedQuery(StoryMemo.GroupColumns.CONTENT_URI,
					new String[] { "title" },
					"_id=?",
					new String[] { group_id }, "modified DESC");

			curTitle.moveToFirst();
			strTitle = curTitle.getString(0);
			curTitle.close();
		}

		return strTitle;
	}

	/**
	 * Switches the memo to another group before saving, sets mAllMemo when the new id is -1, and
	 * refreshes the group label. Nothing is written until softkeySave.
	 */
	private void changeGroup(long groupId) {
		
		setCurrentGroupId(groupId);
		mCurrentGroupId = getCurrentGroupId();
		
		if(getCurrentGroupId() == Long.valueOf(ALL_MEMO_STATE).longValue()) {
			mAllMemo = true;
		} else {
			mAllMemo = false;
		}
		
		Cursor selectedGroupCurs = getCurrentGroupCursor();
		startManagingCursor(selectedGroupCurs);
		
		mGroupName.setText(getGroupTitle(String.valueOf(getCurrentGroupId())));
		
	}
	
	private void setCurrentGroupId(long id) {
		mCurrentGroupId = id;
	}
	
	private long getCurrentGroupId() {
		return mCurrentGroupId;
	}
	
	
	/**
	 * Managed query for the current group's title, newest modified first. The activity handles the
	 * cursor's lifecycle.
	 */
	public Cursor getCurrentGroupCursor() {
		Cursor cursor = managedQuery(StoryMemo.GroupColumns.CONTENT_URI,
				new String [] { "title" },
				"_id=?",
				new String [] { String.valueOf(getCurrentGroupId())}, 
				"modified DESC");
		
		startManagingCursor(cursor);
		return cursor;
	}

	/**
	 * The id must be decimal text that indexes all three theme arrays; for example "0" picks
	 * element 0 of the top, bottom and body arrays. Text that is not a number makes
	 * Integer.parseInt throw. The views are looked up on every call.
	 */
	private void setLetterThemeId(String id) {
		letterThemeId = id;
		RelativeLayout editTop = (RelativeLayout) findViewById(R.id.txt_bg_top);
		LinearLayout editBottom = (LinearLayout) findViewById(R.id.txt_bg_bottom);
		LinearLayout editContent = (LinearLayout) findViewById(R.id.edit);

		editTop.setBackgroundResource(StoryMemo.LETTER_THEME_TOP[Integer.parseInt(letterThemeId)]);

		editBottom.setBackgroundResource(StoryMemo.LETTER_THEME_BOTTOM[Integer.parseInt(letterThemeId)]);

		editContent.setBackgroundResource(StoryMemo.LETTER_THEME_SET[Integer.parseInt(letterThemeId)]);
	}

	private String getLetterThemeId() {
		return letterThemeId;
	}

	/**
	 * Defaults for a new memo: empty text, no photo, the default theme, and an unset alarm whose
	 * time and ringtone start from now.
	 */
	private void doAddAction() {

		if (mAllMemo) {
			setCurrentGroupId(Long.valueOf(ALL_MEMO_STATE));
		}

		mEditTitle.setText("");
		mEditContent.setText("");
		mDate = getDateFormat();
		mTime = getTimeFormat().format(mCreateTime);

		mPhoto.setImageURI(null);

		mPhotoUri = "noProfile";
		savedPhoto = "noProfile";
		setPhotoImg();
		setLetterThemeId(DEFAULT_LETTER_THEME);
		
		mAlarmInfo.setAlarmMode(AlarmUtil.UNSET);
		mAlarmInfo.setAlarmInfo(mCreateTime);
		mAlarmInfo.initAlarmRingtoneUriString(this);
		

	}
	
	private void doEditAction() {
		
		// Expects the row with _id = memoId to exist; the column reads below assume moveToFirst
		// found it.
		Cursor curs = getContentResolver().query(StoryMemo.MemoColumns.CONTENT_URI, MEMO_PROJECTION,
				"_id=" + memoId, null, "modified DESC");

		startManagingCursor(curs);
		if (curs != null){
			curs.moveToFirst();
		}
		
		int memoGroupCol = curs.getColumnIndex("group_id");
		int memoTitleCol = curs.getColumnIndex("title");
		int memoContentCol = curs.getColumnIndex("body");
		int memoPhotoCol = curs.getColumnIndex("photo_byte");
		int photoLatiCol = curs.getColumnIndex("gps_latitude");
		int photoLongiCol = curs.getColumnIndex("gps_longitude");
		int memoDateTimeCol = curs.getColumnIndex("created_date");
		int memoLetterThemeCol = curs.getColumnIndex("letter_theme");
		
		int memoAlarmCol = curs.getColumnIndex("alarm_mode");
		int memoAlarmInfoCol = curs.getColumnIndex("alarm_info");
		int memoAlarmRingtoneCol = curs.getColumnIndex("alarm_ringtone_uri_string");
		

		setCurrentGroupId(curs.getLong(memoGroupCol));
		mEditTitle.setText(curs.getString(memoTitleCol));
		mEditContent.setText(curs.getString(memoContentCol));
		savedPhoto = curs.getString(memoPhotoCol);
		mCreateTime = curs.getLong(memoDateTimeCol);
		setLetterThemeId(curs.getString(memoLetterThemeCol));
		
		// An unset alarm starts from the current time and the default ringtone so the alarm screen
		// opens with sensible values. A set alarm takes its stored info text and ringtone uri.
		mAlarmInfo.setAlarmMode(curs.getInt(memoAlarmCol));
		if (mAlarmInfo.getAlarmMode() == AlarmUtil.UNSET) {
			mAlarmInfo.setAlarmInfo(System.currentTimeMillis());
			mAlarmInfo.initAlarmRingtoneUriString(this);
		} else {
			mAlarmInfo.setAlarmInfo( curs.getString(memoAlarmInfoCol) );
			mAlarmInfo.setAlarmRingtoneUriString(curs.getString(memoAlarmRingtoneCol));
		}

		// The coordinates are only taken when the column is not NULL; otherwise the fields keep
		// their 0/0 start values.
		if (curs.getString(photoLatiCol) != null
				&& curs.getString(photoLatiCol) != null) {
			GPS_Latitude = curs.getDouble(photoLatiCol);
			GPS_Longitude = curs.getDouble(photoLongiCol);
		}
		gpsViewBool(GPS_Latitude, GPS_Longitude);

		mDate = getDateFormat();
		mTime = getTimeFormat().format(mCreateTime);
		curs.close();

		// A NULL photo column is treated the same as the stored sentinel.
		if (savedPhoto == null) {
			savedPhoto = "noProfile";
		}

		// In both branches mPhotoUri becomes "noProfile", which means no new pick in this session.
		// The stored photo stays in savedPhoto, and with a photo present it also becomes the map
		// thumbnail.
		if (savedPhoto.equals("noProfile")) {
			mPhoto.setImageDrawable(getResources().getDrawable(R.drawable.detailview_empty_bg));
			mPhotoUri = "noProfile";
		} else {
			setPhotoImg();
			mPhotoUri = "noProfile";
			gpsViewBool(GPS_Latitude, GPS_Longitude);
			GPS_Thumbnail_Uri = savedPhoto;
		}
	}

	/**
	 * Produces the text that setEditDate splits; a 7 March timestamp gives "03, 07, " followed by
	 * the four-digit year.
	 */
	private String getDateFormat() {
		return DateFormat.format("MM, dd, yyyy",
				new Date(mCreateTime)).toString();
	}

	/**
	 * java.sql.Date extends java.util.Date, whose getMonth counts from 0 and whose getYear counts
	 * from 1900. A March timestamp therefore gives "2, " followed by the full year. insertMemo
	 * stores this as created_month_year.
	 */
	private String getMonthAndYearFormat() {
		Date date = new Date(mCreateTime);
		return date.getMonth() + ", " + (date.getYear()+1900);
	}

	private java.text.DateFormat getTimeFormat() {
		return DateFormat.getTimeFormat(this);
	}

	/**
	 * Splits getDateFormat's text on commas, so day and year keep the space that followed each
	 * comma: "03, 07, yyyy" gives "03", " 07" and " yyyy". The month must match "01" to "12"
	 * exactly for mDate to be replaced.
	 */
	private void setEditDate(String date) {

		String[] dateParse = date.split("\\,");

		String month = dateParse[0];
		String day = dateParse[1];
		String year = dateParse[2];

		// Korean order is year, year suffix, month name, day and day suffix; the other order is
		// month name, day, a comma and the year.
		if (mLanguageKor) {
			if (month.equals("01"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Jan) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("02"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Feb) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("03"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Mar) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("04"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Apr) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("05"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.May) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("06"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Jun) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("07"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Jul) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("08"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Aug) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("09"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Sep) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("10"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Oct) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("11"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Nov) + " " + day
						+ getResources().getString(R.string.day);
			else if (month.equals("12"))
				mDate = year + getResources().getString(R.string.year) + " "
						+ getResources().getString(R.string.Dec) + " " + day
						+ getResources().getString(R.string.day);

		} else {
			if (month.equals("01"))
				mDate = getResources().getString(R.string.Jan) + " " + day
						+ ", " + year;
			else if (month.equals("02"))
				mDate = getResources().getString(R.string.Feb) + " " + day
						+ ", " + year;
			else if (month.equals("03"))
				mDate = getResources().getString(R.string.Mar) + " " + day
						+ ", " + year;
			else if (month.equals("04"))
				mDate = getResources().getString(R.string.Apr) + " " + day
						+ ", " + year;
			else if (month.equals("05"))
				mDate = getResources().getString(R.string.May) + " " + day
						+ ", " + year;
			else if (month.equals("06"))
				mDate = getResources().getString(R.string.Jun) + " " + day
						+ ", " + year;
			else if (month.equals("07"))
				mDate = getResources().getString(R.string.Jul) + " " + day
						+ ", " + year;
			else if (month.equals("08"))
				mDate = getResources().getString(R.string.Aug) + " " + day
						+ ", " + year;
			else if (month.equals("09"))
				mDate = getResources().getString(R.string.Sep) + " " + day
						+ ", " + year;
			else if (month.equals("10"))
				mDate = getResources().getString(R.string.Oct) + " " + day
						+ ", " + year;
			else if (month.equals("11"))
				mDate = getResources().getString(R.string.Nov) + " " + day
						+ ", " + year;
			else if (month.equals("12"))
				mDate = getResources().getString(R.string.Dec) + " " + day
						+ ", " + year;
		}

		mEditDate.setText(mDate);
	}

	/**
	 * Recomputes mTime from mCreateTime. The Korean pattern puts the AM/PM marker before the hour,
	 * for example "오후 3:05"; the English one gives "3:05 PM".
	 */
	private void setEditTime() {
		Date date = new Date(mCreateTime);
		SimpleDateFormat simpleDateFormat;
		if (mLanguageKor)
			simpleDateFormat = new SimpleDateFormat("aa h:mm", Locale.KOREAN);
		else
			simpleDateFormat = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
		

		mTime = simpleDateFormat.format(date.getTime());
		mEditTime.setText(mTime);
	}

	/**
	 * showDialog builds each id's dialog once through this method and then reuses it, so anything
	 * queried here, such as the group list cursor, is read on first use.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_NEW_PHOTO: {
				dialog = new AdvertisementDialog.Builder(this)
						.setTitle(R.string.selectGroup)
						.setIcon(R.drawable.icon)
						.setItems(R.array.from_photo,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Item 0 starts a camera pick and item 1 an album pick.
										// Failures are only printed, leaving the preview
										// unchanged.
										if (which == PICK_FROM_CAMERA) {
											try {
												profileCamera();
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										} else if (which == PICK_FROM_ALBUM) {
											try {
												profileAlbum();
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

									}
								}).create();
				break;
			}
		
			case DIALOG_CHANGE_PHOTO: {
				dialog = new AdvertisementDialog.Builder(this)
						.setTitle(R.string.selectAction)
						.setIcon(R.drawable.icon)
						.setItems(R.array.select_photo,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Item 0 reopens the source choice. Item 1 clears both the
										// new pick and the stored photo, so the next save writes
										// "noProfile".
										if (which == 0) {
											showDialog(DIALOG_NEW_PHOTO);
										} else 	if (which == 1) {
											mPhotoUri = "noProfile";
											savedPhoto = "noProfile";
											setPhotoImg();
										}
									}
								}).create();
				break;
			}
			case DIALOG_GROUP_LIST: {
				
				// The left outer join keeps groups that have no memos, and COUNT(memos._id) gives
				// 0 for them. Rows come back in _id order, one per group.
				String group_sql = "SELECT groups._id, groups.title, groups.icon_index, groups.lock_sw, COUNT(memos._id) AS memo_cnt FROM groups LEFT OUTER JOIN memos ON groups._id=memos.group_id GROUP BY groups._id ORDER BY groups._id;";

				Cursor groupListCurs = mDB.rawQuery(group_sql, null);
				startManagingCursor(groupListCurs);

				final DialogGroupListCursorAdapter groupListAdapter = new DialogGroupListCursorAdapter(
						this, R.layout.memo_list_dialog_group_item, groupListCurs,
						new String[] { "title",
								"icon_index", "lock_sw" },
						new int[] { R.id.memo_list_dialog_group_title,
								R.id.memo_list_dialog_group_icon });
				
				LinearLayout parent = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.detailview_dialog_group_parent, null,
								false);
				// The all-memo row sits outside the list, in the parent layout, and has its own
				// click handler.
				RelativeLayout itemAllMemo = (RelativeLayout) parent.findViewById(R.id.memo_list_item_allmemo);
				ListView groupListView = (ListView) parent .findViewById(R.id.memo_list_dialog_group_list);
				groupListView.setAdapter(groupListAdapter);

				AdvertisementDialog.Builder groupSelectionDlgBuilder = new AdvertisementDialog.Builder(this);
				groupSelectionDlgBuilder.setView(parent);
				groupSelectionDlgBuilder.setIcon(R.drawable.memo_list_button_title_n);
				groupSelectionDlgBuilder.setTitle(R.string.group_selection_dialog_title);
				groupSelectionDlgBuilder.setInverseBackgroundForced(true);
				dialog = groupSelectionDlgBuilder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mMenu_Pressed = true;
						}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mMenu_Pressed = true;
						}
				});

				final AdvertisementDialog groupSelectionDlg = (AdvertisementDialog) dialog;
				itemAllMemo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						changeGroup(Long.valueOf(ALL_MEMO_STATE));
						setTitle(R.string.allmemo);
						groupSelectionDlg.dismiss();
					}
				});

				groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View v, int position, final long id) {
						final DialogGroupListCursorAdapter listAdapter = groupListAdapter;
						Cursor curs = listAdapter.getCursor();
						curs.moveToPosition(position);
						startManagingCursor(curs);
						
						boolean isGroupLock = true;
						int groupLockCol = curs.getColumnIndex("lock_sw");
						
						// Only a lock_sw of exactly 1 counts as locked; any other value lets the
						// group be picked directly.
						if (curs.getInt(groupLockCol) != 1) {
							isGroupLock = false;
						}

						// A locked group is only selectable after the password is confirmed
						if (isGroupLock) {
									final ConfirmPassDialog confirmDialog = new ConfirmPassDialog(SMemoWriteEdit.this);
									confirmDialog.setRowId(id);
									confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialog) {
											boolean isCorrectPass = confirmDialog.isCorrectPass();
											
											if (isCorrectPass) {
												changeGroup(id);
												groupSelectionDlg.dismiss();
											}									
										}
									});
									confirmDialog.show();
						
						} else {
							changeGroup(id);
							groupSelectionDlg.dismiss();
						}
						startManagingCursor(curs);
					}
				});

				break;
			}
			case DIALOG_PHOTO_NOTFIND: {
				dialog = new AdvertisementDialog.Builder(this)
						.setTitle(R.string.error)
						.setMessage(R.string.Error_Messgae)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				break;
			}
			// Every item works on the stored row by memoId, so unsaved changes on screen are not
			// published. Each choice also sets mMenu_Pressed back to true.
			case DIALOG_PUBLISH:{
				AdvertisementDialog.Builder publishDialogBuilder = new AdvertisementDialog.Builder(this);
				publishDialogBuilder.setTitle(R.string.selectAction);
				
				publishDialogBuilder.setItems(R.array.publish_dialog_actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMenu_Pressed = true;
						if(which == 0){
							// Items 0 to 3 map to MMS, Twitter, Facebook and the NateMain
							// activity, in the order of R.array.publish_dialog_actions.
							sendMMS(Long.valueOf(memoId));
						}else if(which == 1){								
							try {
								mTwitter.requestPost(Long.valueOf(memoId));
							}catch (TwitterException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else if(which == 2){
							try {
								mFacebook.requestPost(Long.valueOf(memoId));
							}catch(IOException e){
								e.printStackTrace();
							}
						}else if(which == 3){
							Intent intentCyworld = new Intent(SMemoWriteEdit.this, NateMain.class);
							intentCyworld.putExtra("class", "SMemoWriteEdit");
							intentCyworld.putExtra("memoId", Long.valueOf(memoId));
							startActivity(intentCyworld);
						}
					}
					
				});
				
				publishDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						mMenu_Pressed = true;
					}
				});
								
				dialog = publishDialogBuilder.create();
				break;
			}
			default:
				dialog = null;
		}

		return dialog;
	}
	
	/**
	 * Shows savedPhoto or the empty placeholder; savedPhoto must not be null. The placeholder gets
	 * side padding and a photo gets top and bottom padding. It always returns true.
	 */
	private Boolean setPhotoImg() {

		Log.d(TAG, "setPhotoImg()");

		if (savedPhoto.equals("noProfile")) {
			mPhoto.setImageDrawable(getResources().getDrawable(R.drawable.detailview_empty_bg));
			mPhoto.setScaleType(ScaleType.FIT_CENTER);
			mPhoto.setPadding(5, 0, 5, 0);
		} else {
			photoFromStrDecode(savedPhoto);
			
			mPhoto.setImageBitmap(mBitmap);
			mPhoto.setScaleType(ScaleType.FIT_CENTER);
			mPhoto.setPadding(0, 5, 0, 5);
		}
		return true;
	}

	private void setTakePhotoImg() {
		
		Log.d(TAG, "setTakePhotoImg()");

		// Rebuilds the preview from mPhotoUri after a restore. The image is re-encoded, and the
		// position is taken from the last fix, or 0/0 when there is none. Without a picked photo
		// the stored one is shown.
		if ( !(mPhotoUri.equals("noProfile")) && mPhotoUri != null) {
			Uri selectImgUri = Uri.parse(mPhotoUri);

				if (myLocation == null) {
					GPS_Latitude = 0;
					GPS_Longitude = 0;
				} else {
					GPS_Latitude = myLocation.getLatitude();
					GPS_Longitude = myLocation.getLongitude();
				}
				String strPhoto = PhotoEditorUtil.photoChangeFormat(this, mPhotoUri, selectImgUri.getPath());
				// A null result means the image at the uri could not be read. The error dialog is
				// shown and the preview keeps whatever it held.
				if(strPhoto == null){
					showDialog(DIALOG_PHOTO_NOTFIND);
				}else{
					selectedPhoto = strPhoto;
					GPS_Thumbnail_Uri = strPhoto;
	
					photoFromStrDecode(strPhoto);
	
					mPhoto.setImageBitmap(mBitmap);
					mPhoto.setScaleType(ScaleType.FIT_CENTER);
					mPhoto.setPadding(0, 5, 0, 5);
					gpsViewBool(GPS_Latitude, GPS_Longitude);
				}
		} else {
			setPhotoImg();
		}
	}

	/**
	 * Looks up the memo by _id, passing the id through a LIKE pattern, and hands title, body and
	 * encoded photo to MessageUtil. When no row matches, nothing is sent.
	 */
	private void sendMMS(long id){
		MessageUtil msgUtil = new MessageUtil(this);
		String selection = "_id LIKE ?";
		String[] selectionArgs = {String.valueOf(id)};
		Cursor curs = managedQuery(StoryMemo.MemoColumns.CONTENT_URI, MEMO_PROJECTION, selection, selectionArgs, "modified DESC");
		if(curs.moveToFirst()){
			String title = curs.getString(curs.getColumnIndex("title"));
			String body = curs.getString(curs.getColumnIndex("body"));
			String imgData = curs.getString(curs.getColumnIndex("photo_byte"));
			msgUtil.sendMessage(title, body, imgData);
		}
	}
	
	/**
	 * Refreshes the location first so that onActivityResult can stamp the camera photo with it.
	 * The result returns under PICK_FROM_CAMERA.
	 */
	public void profileCamera() throws FileNotFoundException, IOException {
		
		getGpsLocation();
		
		new PhotoEditorView(this, PICK_FROM_CAMERA, myLocation);
		
	}

	/**
	 * No location refresh here: an album photo takes its position from its MediaStore row in
	 * onActivityResult.
	 */
	public void profileAlbum() throws FileNotFoundException, IOException {
		
		new PhotoEditorView(this, PICK_FROM_ALBUM, myLocation);
	}

	/**
	 * Bound to the save button from the layout. A memo needs a title or a body; with both empty
	 * only a toast appears.
	 */
	public void softkeySave(View target) {

		if (mEditTitle.length() < 1 && mEditContent.length() < 1) {
			Toast.makeText(this, R.string.noTitleContent, Toast.LENGTH_SHORT).show();
		} else {
			if(!mImageBtnClick){
				mImageBtnClick = true;
				
				// Temporary files are cleared before the row is written. The photo is already
				// encoded in selectedPhoto, so the row does not depend on them.
				deleteFile();
				if (mEditState) {
					updateMemo();
				} else {
					insertMemo();
				}

				Toast.makeText(this, R.string.save, Toast.LENGTH_SHORT).show();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
					
				// Must follow insertMemo, because a new memo's alarm slot and its row update use
				// mInsertMemoIdL.
				registerAlarm();
				boolean bAppWidget = isAppWidget();
				
				Intent intent = new Intent();
				
				// From a widget, an edit broadcasts an update for that widget, while a new memo
				// returns its id as the activity result. Outside a widget, the update broadcast
				// always goes out with mIMemoIdL.
				if( bAppWidget ) {					
					
					if( mEditState ) {
						intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
						intent.putExtra( "UpdateFromAppWidget", bAppWidget );
						intent.putExtra( "memo_id", mUpdateMemoIdL );
						intent.setAction("com.ixralin.storymemo.appwidget.UPDATE");
						sendBroadcast(intent);
					} else {
						intent.putExtra( "memo_id", mInsertMemoIdL );
						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					
					intent.putExtra( "UpdateFromAppWidget", bAppWidget );
					intent.putExtra( "memo_id", mIMemoIdL );
					intent.setAction("com.ixralin.storymemo.appwidget.UPDATE");
					sendBroadcast(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Bound to the cancel button. It discards changes by closing without a write, after clearing
	 * the temporary files.
	 */
	public void softkeyCancel(View target) {
		if(!mImageBtnClick){
			mImageBtnClick = true;
			deleteFile();
			Toast.makeText(this, R.string.cancel, Toast.LENGTH_SHORT).show();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);

			finish();
		}
	}

	/**
	 * Writes every editable column to the row with _id = memoId through the intent's data uri.
	 * created_month_year is only set on insert.
	 */
	public void updateMemo() {
		ContentValues values = new ContentValues();
		values.put("group_id", getCurrentGroupId());
		values.put("title", mEditTitle.getText().toString());
		values.put("body", mEditContent.getText().toString());
		// A new pick wins, then the stored photo, then the sentinel, so clearing a photo in the
		// change dialog stores "noProfile".
		if (mPhotoUri != null && !mPhotoUri.equals("noProfile")) {
			values.put("photo_byte", selectedPhoto);
		} else if (savedPhoto != null && !savedPhoto.equals("noProfile")) {
			values.put("photo_byte", savedPhoto);
		} else {
			values.put("photo_byte", "noProfile");
		}

		values.put("gps_latitude", GPS_Latitude);
		values.put("gps_longitude", GPS_Longitude);
		values.put("created_date", mCreateTime);
		values.put("letter_theme", getLetterThemeId());
		
		values.put("alarm_mode", mAlarmInfo.getAlarmMode());
		values.put("alarm_info", mAlarmInfo.getAlarmInfo());
		values.put("alarm_ringtone_uri_string", mAlarmInfo.getAlarmRingtoneUriString());

		getContentResolver().update(getIntent().getData(), values, "_id=" + memoId, null);

	}

	/**
	 * Inserts a new row and records its id in mInsertMemoIdL for registerAlarm and for the widget
	 * result.
	 */
	public void insertMemo() {
		ContentValues values = new ContentValues();
		values.put("group_id", getCurrentGroupId());
		values.put("title", mEditTitle.getText().toString());
		values.put("body", mEditContent.getText().toString());
		if (mPhotoUri != null && !mPhotoUri.equals("noProfile")) {
			values.put("photo_byte", selectedPhoto);
		} else {
			values.put("photo_byte", "noProfile");
		}

		values.put("gps_latitude", GPS_Latitude);
		values.put("gps_longitude", GPS_Longitude);
		values.put("created_date", mCreateTime);
		// Uses the zero-based month from getMonthAndYearFormat, for example "2, " and the year for
		// March.
		values.put("created_month_year", getMonthAndYearFormat());

		values.put("letter_theme", getLetterThemeId());
		
		values.put("alarm_mode", mAlarmInfo.getAlarmMode());
		values.put("alarm_info", mAlarmInfo.getAlarmInfo());
		values.put("alarm_ringtone_uri_string", mAlarmInfo.getAlarmRingtoneUriString());

		Uri contentUri = getContentResolver().insert(StoryMemo.MemoColumns.CONTENT_URI, values);
		// ContentUris.parseId reads the trailing number of the returned uri, so the provider must
		// return a uri that ends in the new row id.
		mInsertMemoIdL = ContentUris.parseId(contentUri);
		
	}

	/**
	 * A transparent background lets the theme drawn by setLetterThemeId show through the body,
	 * with a minimum height of 147 px.
	 */
	public void setEditLayout() {

		mEditContent.setBackgroundColor(Color.TRANSPARENT);
		mEditContent.setMinHeight(147);
	}

	/**
	 * Deletes each entry in this app's files folder on external storage; a missing folder gives a
	 * null list and nothing happens. It always returns true.
	 */
	public boolean deleteFile() {
		String dirString = "/Android/data/" + getPackageName() + "/files/";
		File tempfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dirString);

		File[] childFileList = tempfile.listFiles();
		if (childFileList != null) {
			for (File childFile : childFileList) {
				// A folder is removed only when it is empty.
				childFile.delete();
			}
		}
		return true;
	}

	/**
	 * Camera and album results arrive as the encoded photo string plus a position. Alarm, text and
	 * login results update their own state; request codes not listed are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Camera and album results are only handled when the pick succeeded
		if(resultCode != RESULT_OK && (requestCode == PICK_FROM_CAMERA || requestCode == PICK_FROM_ALBUM) ) return;

		switch (requestCode) {
			case PICK_FROM_CAMERA: {
				
				// The camera photo is stamped with the last fix taken in getGpsLocation, or 0/0
				// when there is none.
				if (myLocation == null) {
					GPS_Latitude = 0;
					GPS_Longitude = 0;
				} else {
					GPS_Latitude = myLocation.getLatitude();
					GPS_Longitude = myLocation.getLongitude();
				}
				gpsViewBool(GPS_Latitude, GPS_Longitude);
				
				// A null result means the captured image could not be encoded; the error dialog is
				// shown and mPhotoUri keeps its previous value.
				String encodeData = PhotoEditorUtil.imageFileSaveAs(this);
				if(encodeData != null){
					String tempFilePath = PhotoEditorUtil.getTempFileName(this);
					// The temp file name is relative to external storage. Its uri becomes
					// mPhotoUri, so a restore after rotation re-encodes the same file.
					File tempPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + tempFilePath);
					mPhotoUri = Uri.fromFile(tempPhotoFile).toString();
					selectedPhoto = encodeData;
					GPS_Thumbnail_Uri = encodeData;
					photoFromStrDecode(encodeData);
	
					mPhoto.setImageBitmap(mBitmap);
					mPhoto.setScaleType(ScaleType.FIT_CENTER);
					mPhoto.setPadding(0, 5, 0, 5);
					Log.e(TAG, "PICK_FROM_CAMERA mPhotoUri : " + mPhotoUri);
				}else{
					showDialog(DIALOG_PHOTO_NOTFIND);
				}
				

				// Location updates are only needed while a camera pick is pending, so they stop
				// once its result arrives.
				if (locManager != null) {
					locManager.removeUpdates(this);
				}
				break;
			}
		
			case PICK_FROM_ALBUM: {
				
				if(data == null){
					showDialog(DIALOG_PHOTO_NOTFIND);
				}else{
					// mPhotoUri points at the picked image. The file path for encoding comes from
					// the MediaStore DATA column through getRealPathFromURI.
					Uri mImageCaptureUri = data.getData();
					mPhotoUri = mImageCaptureUri.toString();
					Uri selectImgUri = mImageCaptureUri;
					
					ContentValues imageValues = getImageInfo(data.getData(), new ContentValues());
					// A photo without location comes back as 0.0 from getDouble, which gpsViewBool
					// treats as no position. A uri without a media row leaves the position as it was.
					if (imageValues.size() != 0) {
						GPS_Latitude = (Double) imageValues.get(Media.LATITUDE);
						GPS_Longitude = (Double) imageValues.get(Media.LONGITUDE);
					}
					gpsViewBool(GPS_Latitude, GPS_Longitude);
					
					String strPhoto = PhotoEditorUtil.photoChangeFormat(this, mPhotoUri, getRealPathFromURI(selectImgUri));
					// Without a readable image no new photo is kept, so a save keeps the one picked
					// before, or the stored one.
					if (strPhoto == null) {
						if (selectedPhoto == null) mPhotoUri = "noProfile";
						showDialog(DIALOG_PHOTO_NOTFIND);
						break;
					}
					
					selectedPhoto = strPhoto;
					GPS_Thumbnail_Uri = strPhoto;
					photoFromStrDecode(strPhoto);

					mPhoto.setImageBitmap(mBitmap);
					mPhoto.setScaleType(ScaleType.FIT_CENTER);
					mPhoto.setPadding(0, 5, 0, 5);
				}
				
				

				break;
			}
			// Copies the title and body returned by EditContent back into the preview fields.
			case EDIT_CONTENT_REQUEST:
				mEditTitle.setText(data.getStringExtra("result_title"));
				mEditContent.setText(data.getStringExtra("result_content"));
				break;
			case ACTION_ALARM: {
						// Only an OK result marks the alarm as saved, so registerAlarm acts at
						// save time. A cancel clears the flag, and the alarm is then left as it
						// was.
						if (resultCode == RESULT_OK) {
							mAlarmInfo.setSaved(true);

							int mode = 0;
							mode = data.getIntExtra("AlarmMode", mode);
							
							int[] info = data.getIntArrayExtra("AlarmInfomation");
							String ringtoneUriString = data.getStringExtra("AlarmRingtoneUriString");
							
							mAlarmInfo.setAlarmMode(mode);
							mAlarmInfo.setAlarmInfo(info);
							mAlarmInfo.setAlarmRingtoneUriString(ringtoneUriString);
							
							AlarmIcon.setAlarmIcon(mode, mBtnAlarm);
						} else if (resultCode == RESULT_CANCELED) {
							mAlarmInfo.setSaved(false);
						}
					}
					break;
				
			// Stores the returned access token and secret in preferences, then retries the post
			// that needed the login. Errors during that post are ignored.
			case TwitterUtil.REQUEST_TWITTER_LOGIN:{
				
				if(data != null){
					String accessToken = data.getStringExtra("pin_code");
					mTwitter.setAccessToken(accessToken);
					PreferenceUtil.setAppPreferences(this, "twitter_access_token", mTwitter.getAccessToken().getToken());
					PreferenceUtil.setAppPreferences(this, "twitter_access_token_secret", mTwitter.getAccessToken().getTokenSecret() );
					
					try {
						mTwitter.requestPost(Long.valueOf(memoId));
					}catch(TwitterException | IOException e){
						
					}
				}		
				break;
			}
			
			// Loads the stored access token into the Facebook helper before passing the login
			// result on to authorizeCallback.
			case FacebookConstant.FACEBOOK_AUTH_CODE:{
				if(data != null){
					String accessToken = FacebookPreferenceUtil.getAppSharedPreference(this, "ACCESS_TOKEN");
					mFacebook.setAccessToken(accessToken);
					mFacebook.authorizeCallback(requestCode, resultCode, data);
				}
				break;
			}
		}

	}
	
	/**
	 * Only the exact pair 0/0 hides the map button; for example 37.5/0 shows it.
	 */
	public void gpsViewBool(double latitude, double longitude) {
		if (latitude == 0 && longitude == 0) {
			mGpsViewBtn.setVisibility( INVISIBLE);
		} else {
			mGpsViewBtn.setVisibility( VISIBLE);
		}
	}
	
	/**
	 * Returns the file path of the image from the MediaStore DATA column, or null when the uri
	 * matches no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		
		String s = null;
		if(cursor.getCount()!=0){
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		}
		return s;
	}

	/**
	 * Expects the uri to match a row, because the result of moveToFirst is not checked.
	 */
	public String getDateTakenInfo(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATE_TAKEN };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Like getDateTakenInfo, this expects a matching row and returns the image _id as text.
	 */
	public String getIDInfo(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media._ID };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Copies the first matching row's MediaStore fields into values and returns it. With no row
	 * the map stays as passed in, which is empty in this file's only call. Latitude and longitude
	 * are stored as Double.
	 */
	public ContentValues getImageInfo(Uri uriPath, ContentValues values) {

		Cursor mManagedCursor = managedQuery(uriPath, new String[] {
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.DESCRIPTION,
				MediaStore.Images.Media.IS_PRIVATE,
				MediaStore.Images.Media.LATITUDE,
				MediaStore.Images.Media.LONGITUDE,
				MediaStore.Images.Media.ORIENTATION,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.DISPLAY_NAME

		}, null, null, null);

		if (mManagedCursor.moveToNext()) {
			String date_taken = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
			String description = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
			String is_private = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.IS_PRIVATE));
			double latitude = mManagedCursor.getDouble(mManagedCursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
			double longitude = mManagedCursor.getDouble(mManagedCursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
			String orientation = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
			String mime_type = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
			String display_name = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

			values.put(Media.DATE_TAKEN, date_taken);
			values.put(Media.DESCRIPTION, description);
			values.put(Media.IS_PRIVATE, is_private);
			values.put(Media.LATITUDE, latitude);
			values.put(Media.LONGITUDE, longitude);
			values.put(Media.ORIENTATION, orientation);
			values.put(Media.MIME_TYPE, mime_type);
			values.put(Media.DISPLAY_NAME, display_name);

		}
		mManagedCursor.close();
		return values;
	}

	private void setWidgetListeners() {

		mGroupName.setOnClickListener(mSelectGroupClickListener);
		mGroupNameBtn.setOnClickListener(mSelectGroupClickListener);
		mPhoto.setOnClickListener(mPhotoClickListener);
		mPhoto.setOnLongClickListener(mPhotoLongClickListener);
		mCameraBtn.setOnClickListener(mCameraBtnClickListener);
		mAlbumBtn.setOnClickListener(mAlbumBtnClickListener);
		mGpsViewBtn.setOnClickListener(mGPSviewClickListener);
		mWriteBtn.setOnClickListener(mMemoWriteClickListener);
		mLetterTheme.setOnClickListener(mLetterThemeClickListener);
		mBtnAlarm.setOnClickListener(mAlarmClickListener);
	}

	/**
	 * Reverses the photo encoding: ISO-8859-1 maps each character back to one byte. BitmapFactory
	 * returns null for bytes it cannot decode, which leaves the preview empty.
	 */
	private void photoFromStrDecode(String strArray) {
		byte[] byteArray = EncodingUtils.getBytes(strArray, "ISO-8859-1");
		mBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}

	/**
	 * Fixes only count while the GPS setting is on; turning it off clears myLocation on the next
	 * update.
	 */
	@Override
	public void onLocationChanged(Location location) {
		SharedPreferences gpsSettings = getSharedPreferences("Settings", Activity.MODE_PRIVATE);

		boolean isGpsOn =  gpsSettings.getBoolean("pref_gps_sw", true);
		if(!isGpsOn){
			myLocation = null;
		}else{
			myLocation = location;
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	/**
	 * The group label and its button open the same dialog, unless the re-entry guard is set.
	 */
	View.OnClickListener mSelectGroupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.group_move_btn:
				case R.id.group_name:
					if (!mImageBtnClick)
						showDialog(DIALOG_GROUP_LIST);
					break;
			}
		}

	};

	View.OnClickListener mPhotoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		
			if(!mImageBtnClick){
				switch (v.getId()) {
					case R.id.photo_myprofile:
		
						// With no photo at all the tap opens the source choice. Otherwise the full
						// view shows the new pick if there is one, else the stored photo.
						if (mPhotoUri.equals("noProfile") && savedPhoto.equals("noProfile")) {
							
							showDialog(DIALOG_NEW_PHOTO);
						} else {
		
							
							Intent intentPhoto = new Intent( SMemoWriteEdit.this, PhotoViewActivity.class);
							
							if( mPhotoUri.equals("noProfile") == false){
								intentPhoto.putExtra("image_data", selectedPhoto);	
							} else {
								intentPhoto.putExtra("image_data", savedPhoto);
							}

							startActivityForResult(intentPhoto,	DIALOG_CHANGE_PHOTO );
						}
		
						break;
				}
			}
		}
	};

	View.OnLongClickListener mPhotoLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
		
		switch(v.getId()){
		case R.id.photo_myprofile:
			
			
			// The change dialog is offered only when there is a photo, new or stored.
			if(!mPhotoUri.equals("noProfile") || !savedPhoto.equals("noProfile")){
				
				showDialog(DIALOG_CHANGE_PHOTO);
			} 
			
			break;
		}
		return false;
		}
	};
	
	/**
	 * Sets the guard before the pick starts, and onResume clears it when this screen returns.
	 */
	View.OnClickListener mCameraBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mImageBtnClick) {
				mImageBtnClick = true;

				try {
					profileCamera();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	View.OnClickListener mAlbumBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mImageBtnClick) {
				mImageBtnClick = true;
				try {
					profileAlbum();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	View.OnClickListener mGPSviewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mImageBtnClick) {
				mImageBtnClick = true;

				// With no position, a fixed pair is put into the fields before the map opens. It
				// stays there, so gpsViewBool and a later save see it.
				if (GPS_Latitude == 0 && GPS_Longitude == 0) {
					GPS_Latitude = 37422006;
					GPS_Longitude = -122084095;
				}

				double coordi[] = { GPS_Latitude, GPS_Longitude };

				Intent intent = new Intent(SMemoWriteEdit.this, GpsViewActivity.class);
				intent.putExtra("Memo_Title", mEditTitle.getText().toString());
				intent.putExtra("Image_Uri", GPS_Thumbnail_Uri);
				intent.putExtra("Image_Coordinate", coordi);

				startActivity(intent);
			}
		}
	};

	/**
	 * Opens the full-screen editor with the current text and theme. The edited text returns under
	 * EDIT_CONTENT_REQUEST.
	 */
	View.OnClickListener mMemoWriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mImageBtnClick) {
				Intent intent = new Intent(SMemoWriteEdit.this, EditContent.class);
				intent.putExtra("letterTheme", getLetterThemeId());
				intent.putExtra("edit_title", mEditTitle.getText().toString());
				intent.putExtra("edit_content", mEditContent.getText().toString());
				startActivityForResult(intent, EDIT_CONTENT_REQUEST);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
	};

	/**
	 * Unlike the menu version, this leaves mMenu_Pressed alone; the chosen index is applied when
	 * the dialog is dismissed.
	 */
	View.OnClickListener mLetterThemeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mImageBtnClick) {
				final LetterThemeIconDialog LetterIconDialog = new LetterThemeIconDialog(SMemoWriteEdit.this);
				LetterIconDialog.setIconResources(StoryMemo.LETTER_THEME_ICON_SET);
				
				LetterIconDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						int position = LetterIconDialog.getSelectedIconIndex();
						setLetterThemeId(String.valueOf(position));
					}
				});

				LetterIconDialog.show();
			}
		}
	};

	/**
	 * Hides the keyboard and opens the alarm screen with the current settings. The guard keeps a
	 * second tap from opening it twice.
	 */
	View.OnClickListener mAlarmClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.btnAlarm:
					
					if (!mImageBtnClick) {
						mImageBtnClick = true;
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						int mode = mAlarmInfo.getAlarmMode();
						int[] info = mAlarmInfo.getAlarmInfoForIntent();
						String ringtoneUriString = mAlarmInfo.getAlarmRingtoneUriString();
						Intent intent = new Intent();
						intent.setClass(SMemoWriteEdit.this, AlarmMainActivity.class);
						intent.putExtra("AlarmMode", mode);
						intent.putExtra("AlarmInfomation", info);
						intent.putExtra("AlarmRingtoneUriString", ringtoneUriString);
						startActivityForResult(intent, ACTION_ALARM);
					}
					break;
			}
		}
	};
	
	/**
	 * The default text binding is replaced so the icon and lock badge can be drawn. icon_index
	 * must be a valid index into GROUP_BIG_ICON_SET.
	 */
	private class DialogGroupListCursorAdapter extends SimpleCursorAdapter {

		public DialogGroupListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			SMemoWriteEdit.this.startManagingCursor(c);
		}

		@Override
		public void bindView(View view, Context context, Cursor curs) {

			final int groupTitleCol = curs.getColumnIndex("title");
			final int groupIconCol = curs.getColumnIndex("icon_index");
			final int groupLockCol = curs.getColumnIndex("lock_sw");

			final String group_title = curs.getString(groupTitleCol);
			final int group_icon_idx = curs.getInt(groupIconCol);
			final int group_lock = curs.getInt(groupLockCol);

			TextView titleView = (TextView) view .findViewById(R.id.memo_list_dialog_group_title);
			ImageView iconView = (ImageView) view .findViewById(R.id.memo_list_dialog_group_icon);
			ImageView lockView = (ImageView) view .findViewById(R.id.memo_list_dialog_group_lock);

			titleView.setText(group_title);
			iconView.setImageDrawable(null);
			iconView .setImageResource(StoryMemo.GROUP_BIG_ICON_SET[group_icon_idx]);

			// A reused row view must have its lock badge cleared, otherwise an unlocked group
			// could show a badge left over from another row.
			if (group_lock == 1) {
				lockView.setImageResource(R.drawable.group_lock);
			} else {
				lockView.setImageBitmap(null);
			}

		}

	}

	/**
	 * A fresh AlarmInfo per load, so state from an earlier memo never carries over.
	 */
	public void constructAlarmInfo() {
		mAlarmInfo = new AlarmInfo();
	}
	
	/**
	 * Does nothing unless the alarm screen returned OK in this session, so saving without touching
	 * the alarm leaves any scheduled alarm in place.
	 */
	public void registerAlarm() {

		if (mAlarmInfo.isSaved() == false) return;

		Intent intent;
		AlarmManager am = (AlarmManager) SMemoWriteEdit.this.getSystemService(Context.ALARM_SERVICE);
		intent = new Intent("com.ixralin.storymemo.alarm.ALARM_ALERT");
		// The memo id comes from the field that matches how this screen was opened: the widget
		// update id, the launch id, or the id just inserted.
		long memoId = 0L;
		if( mEditState ) {
			boolean bAppWidget = isAppWidget();
			if( bAppWidget ) {
				memoId = mUpdateMemoIdL;
			} else {
				memoId = mIMemoIdL;
			}
		} else {
			memoId = mInsertMemoIdL;
		}
		intent.putExtra("memo_id", memoId );

		// The request code is the memo id cast to int, and FLAG_CANCEL_CURRENT replaces any
		// earlier intent. Each memo therefore has one alarm slot, and cancel reaches it through
		// the same code.
		PendingIntent sender = PendingIntent.getBroadcast(SMemoWriteEdit.this
				, (int) memoId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Only mode 2 schedules an alarm; every other mode cancels this memo's slot. When the
		// computed time has already passed, the alarm is cancelled and the mode is lowered to 1 in
		// mAlarmInfo and in the memo's row.
		if (mAlarmInfo.getAlarmMode() == AlarmUtil.ON) {
			int hourOfDay = mAlarmInfo.getHourOfDay();
			int minute = mAlarmInfo.getMinute();
			int alarmRepeat = mAlarmInfo.getRepeat();
			int daysOfWeek = mAlarmInfo.getDaysOfWeek();
			int year = mAlarmInfo.getYear();
			int month = mAlarmInfo.getMonth();
			int day = mAlarmInfo.getDay();

			// Starts from today at the stored hour and minute with seconds and milliseconds
			// zeroed; for example 7:30 gives today at 07:30:00.000.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			int today = calendar.get(Calendar.DAY_OF_WEEK);
			long nowTime = System.currentTimeMillis();
			long triggerAtTime = calendar.getTimeInMillis();
			// This compares against today's time only and feeds the weekday calculation for
			// repeating alarms.
			boolean pastAlarmTime = AlarmUtil.isPastAlarmTime( nowTime, triggerAtTime );
			// A non-repeating alarm fires on its stored date; a repeating one on the next matching weekday
			if (alarmRepeat == AlarmUtil.ONCE) {
				// Calendar.set counts months from 0, so the stored month must follow that rule.
				// Hour and minute from above stay as set.
				calendar.set(year, month, day);
				triggerAtTime = calendar.getTimeInMillis();
			} else {
				triggerAtTime = AlarmUtil.getTriggerAtTime(calendar, today, daysOfWeek, pastAlarmTime);
			}
			
		    int type = AlarmManager.RTC_WAKEUP;
		    // The past-time check is repeated on the final trigger time. A one-time alarm on a
		    // date already gone is cancelled here rather than fired at once.
		    boolean lessNTime = AlarmUtil.isPastAlarmTime( nowTime, triggerAtTime );

			if (lessNTime) {
				Log.e("LSM", "am.cancel [1]");
				am.cancel(sender);
				mAlarmInfo.setAlarmMode(AlarmUtil.OFF);
				// The memo was stored before this ran, so the lowered mode is stored here too.
				ContentValues values = new ContentValues();
				values.put("alarm_mode", AlarmUtil.OFF);
				getContentResolver().update(StoryMemo.MemoColumns.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(memoId) });
			} else {
				Log.e("LSM", "am.set");
				am.set(type, triggerAtTime, sender);
			}
			
			// These texts are only logged.
			String txtAlarmTime = getDateTimeFormat(triggerAtTime);
			String txtNowTime   = getDateTimeFormat(nowTime);
			
			Log.d("LSM", "AlarmTime [" + txtAlarmTime + "]");
			Log.d("LSM", "Now__Time [" + txtNowTime + "]");

			
		} else {
			Log.e("LSM", "am.cancel [2]");
			am.cancel(sender);
		}


	}
	
	/**
	 * Formats a timestamp for the alarm log lines only.
	 */
	private String getDateTimeFormat(long time) {

		return DateFormat.format(" yyyy.MM.dd [h:mm:ss] aa E ", new Date( time )).toString();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Works only in edit mode. A right-to-left fling calls prevMemo and a left-to-right fling
	 * calls nextMemo. Errors during navigation are logged and the fling is reported as unhandled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && mEditState) {
				prevMemo();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE 
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && mEditState) {
				nextMemo();
				
			}
		} catch (Exception e) {
			Log.e(TAG, "onFling(): Processing Error on the Fling event: " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Finds the current memo's position in an id-ordered list and opens the row after it in a new
	 * instance of this screen. At the end of the list it shows a toast and stays. For ids 3, 5 and
	 * 9 with current "5", the next id is 9; with current "9", position 3 is past the end.
	 */
	private void nextMemo() {
		Cursor curs = null;
		if (mAllMemo) 
		{
			// The all-memo scope lists every memo whose group is unlocked or has no lock value.
			// The join on group_id = -1 pulls in memos filed under the all-memo view, and GROUP BY
			// removes duplicate ids.
			String sql = "select memos._id from memos left join groups on (groups._id = memos.group_id or memos.group_id = -1) where groups.lock_sw != 1 or groups.lock_sw is null group by memos._id order by memos._id";
			curs = mDB.rawQuery(sql, null);
		
		}else{
			curs = getContentResolver().query(StoryMemo.MemoColumns.CONTENT_URI, MEMO_PROJECTION,
					"group_id=" + String.valueOf(getCurrentGroupId()), null,	"_id");
		}
		int basePosition = 0;
		long sendMemoId = 0;
		
		// The position is found by text comparison with memoId; when no id matches, basePosition
		// stays 0.
		curs.moveToFirst();
		do
		{
			
			int dbMemoIdCol = curs.getColumnIndex("_id");
			String dbMemoId = curs.getString(dbMemoIdCol);
				
			curs.getPosition();
				if(dbMemoId.equals(memoId))
				{
					basePosition = curs.getPosition();
					break;
				}
		}while(curs.moveToNext());
		if(curs != null)	
		{
			int i = basePosition + 1;
			
			try {
				curs.moveToPosition(i);
				if (curs.isAfterLast())
				{
					
					Toast.makeText(this, R.string.firstMemo, Toast.LENGTH_SHORT).show();
					curs.close();
						return;
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		
			int memoIdCol = curs.getColumnIndex("_id");
			sendMemoId = curs.getLong(memoIdCol);
			curs.close();
		}
		// The new instance gets no group_id, so it starts at 0 until doEditAction reads the memo's
		// own group. This instance finishes so the screens do not pile up.
		Intent intentEditGroup = new Intent(this, SMemoWriteEdit.class);
		intentEditGroup.putExtra("memo_id", sendMemoId);
		intentEditGroup.putExtra("editState", true);
		if(mAllMemo)
			intentEditGroup.putExtra("allMemo", true);
		else 
			intentEditGroup.putExtra("allMemo", false);
		startActivity(intentEditGroup);
		
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Mirror of nextMemo that opens the row before the current one. At the first row, position -1
	 * is before the start, so a toast appears and the screen stays.
	 */
	private void prevMemo() {
		Cursor curs = null;
		
		if (mAllMemo){
			
			String sql = "select memos._id from memos left join groups on (groups._id = memos.group_id or memos.group_id = -1) where groups.lock_sw != 1 or groups.lock_sw is null group by memos._id order by memos._id";
			curs = mDB.rawQuery(sql, null);
		}else{
			curs = getContentResolver().query(StoryMemo.MemoColumns.CONTENT_URI, MEMO_PROJECTION,
					"group_id=" + String.valueOf(getCurrentGroupId()), null,	"_id");
		}
		int i;
		int basePosition = 0;
		long sendMemoId = 0;
		
		curs.moveToFirst();
		do
		{
			int dbMemoIdCol = curs.getColumnIndex("_id");
			String dbMemoId = curs.getString(dbMemoIdCol);
			curs.getPosition();
				if(dbMemoId.equals(memoId))
				{
					basePosition = curs.getPosition();
					break;
				}
		}while(curs.moveToNext());
		if(curs != null)	
		{
			 i = basePosition - 1;
			try {
				curs.moveToPosition(i);
				if (curs.isBeforeFirst())
				{
					Toast.makeText(this, R.string.endMemo, Toast.LENGTH_SHORT).show();
					curs.close();
					return;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			int memoIdCol = curs.getColumnIndex("_id");
			sendMemoId = curs.getLong(memoIdCol);
			curs.close();
		}
		Intent intentEditGroup = new Intent(this, SMemoWriteEdit.class);
		intentEditGroup.putExtra("memo_id", sendMemoId);
		intentEditGroup.putExtra("editState", true);
		if(mAllMemo)
			intentEditGroup.putExtra("allMemo", true);
		else 
			intentEditGroup.putExtra("allMemo", false);
		startActivity(intentEditGroup);
		
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Touches on the horizontal scroll view are routed into the gesture detector so a fling over
	 * it still turns the page.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
    
    /**
     * Every event passes through the gesture detector before the view tree, so flings are seen
     * over the text fields too. An event is swallowed only when the detector reports it handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector.onTouchEvent(ev))
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Coming back from any launched screen clears both guards. In edit mode it listens for an
     * alarm-icon action whose name ends with this memo's id.
     */
    @Override
	protected void onResume() {
		super.onResume();
        Log.e(TAG,"onResume()");
        if( mImageBtnClick ) mImageBtnClick = false;
        if( mEditState ) {
        	IntentFilter filter = new IntentFilter();
            String action = "com.ixralin.storymemo.alarmicon" + memoId;
            filter.addAction( action );
            registerReceiver(mAlarmIconBR, filter );
        }
        mMenu_Pressed = true;
		 
	}

	/**
	 * Location updates stop whenever the screen leaves the foreground, and the bitmap reference is
	 * dropped.
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
		Log.e(TAG, "onPause()");
		mBitmap = null;
		
		
		
		if (locManager != null) {
			locManager.removeUpdates(this);
		}
	}
	
	/**
	 * Pairs with the registration in onResume; both depend on mEditState, which does not change
	 * during the activity's life.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if( mEditState ) {
			unregisterReceiver(mAlarmIconBR);
		}
	}

	/**
	 * The database handle opened in onCreate is closed here, so nothing may use mDB after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");

		if(locManager != null){
			locManager.removeUpdates(this);
		}
		
		mDB.close();
	}
	
	/**
	 * Receives alarm-mode changes for this memo from outside the screen, updates the in-memory
	 * mode, resets the weekday mask to 0 and redraws the alarm icon. The row itself is not written
	 * here.
	 */
	BroadcastReceiver mAlarmIconBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( mEditState == false ) return;

			int alarmMode = 0;
			alarmMode = intent.getIntExtra("AlarmMode", alarmMode);
			mAlarmInfo.setAlarmMode(alarmMode);
			int daysOfWeek=0;
			mAlarmInfo.setDaysOfWeek(daysOfWeek);
			AlarmIcon.setAlarmIcon(alarmMode, mBtnAlarm);

		}
	};
}
