package com.ixralin.storymemo.alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

import java.sql.Date;
import java.util.Calendar;

import org.apache.http.util.EncodingUtils;

/**
 * Alarm alert: shows the memo over the lock screen and plays the alarm tone.
 */
public class AlarmAlert extends Activity{
	private TextView mTxtAlarmTime;
	private TextView mTxtAlarmAMPM;
	private TextView mTxtMemoTitle;
	private TextView mTxtMemoDate;
	private TextView mTxtMemoBody;
	private ImageView mImgMemoPhoto;
	private Button   mBtnDismiss;
	private Button   mBtnSnooze;

	private long mMemoId = 0;
	private int mHourOfDay=0;
	private int mMinute=0;
	private int mRepeat;
	private int mRingtoneType;
	/**
	 * Returns false so the touch is never consumed and normal press and click handling still runs.
	 * Only the dismiss button's look is changed.
	 */
	private View.OnTouchListener mTouchEvent = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction(); 
			
			//dismiss button should imitate touch action
			if(v.equals(mBtnDismiss)){
				//when button is not pressed (not using the key)
				if(!v.isPressed()){
					mBtnDismiss.setTextColor( getResources().getColor(R.color.color_soft_text_release) );
					mBtnDismiss.setBackgroundResource(R.drawable.alarm_alert_btn_soft_center_release);
				}

				switch (action) { 
					case MotionEvent.ACTION_DOWN: // 손가락이 닿았을 때 표시할 이미지
						mBtnDismiss.setTextColor( getResources().getColor(R.color.color_soft_text_press) );
						mBtnDismiss.setBackgroundResource(R.drawable.alarm_alert_btn_soft_center_press);
						break 	;
					case MotionEvent.ACTION_UP: // 손가락을 뗐을 때 표시할 이미지
						mBtnDismiss.setTextColor( getResources().getColor(R.color.color_soft_text_release) );
						mBtnDismiss.setBackgroundResource(R.drawable.alarm_alert_btn_soft_center_release);
						break; 
				}
			}
			
			return false;
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		//super.onCreate method should be called before requestFeature
		super.onCreate(bundle);
		
		//to show alarm above the lock screen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the alert show over the keyguard, wake the screen and keep it on while
		// the tone plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout linear = (LinearLayout)inflater.inflate(R.layout.alarm_alert, null);
        this.setContentView(linear);
		
        //find ui information from xml
		//must be performed after setContentView method
        initLinearLayoutArea();
		// initLayout and registerTouchListener use these views, so findView must run before them.
		findView();
		
		//Install data from intent
		lookAtIntent();
		
		//set all textview and control alarm actions
		initLayout();
		
		//register touch event for button user choice
		registerTouchListener();
		
		/*
		 * Update Memo Alarm Mode
		 * */
		updateMemoAlarmModeDB();
		
		/*
		 * Set next alert info on current index
		 */
		Alarms.setNextAlert(this, mMemoId, true);
		
	}

	/*
	 * Set LinearLayout size to the size of the background image
	 * 
	 * */
	public void setLayoutArea(int resourceLayout, int resourceId) {
		
		Drawable d = this.getResources().getDrawable(resourceId);
		final int width  = d.getIntrinsicWidth();
		final int height = d.getIntrinsicHeight();
		
		 /*
		  * modify Layout height and width only
		  */
		LinearLayout linearBaseBg = (LinearLayout) this.findViewById(resourceLayout); 
		// New params keep only the drawable's intrinsic pixel size. Any margins, gravity or weight
		// from the XML are dropped.
		linearBaseBg.setLayoutParams(new LinearLayout.LayoutParams(width, height) ); 
	}
	
	public void initLinearLayoutArea() {
		//set background image
		int resourceLayout = R.id.linearAlarmAlertBg;
		int resourceId = R.drawable.alarm_alert_bg_base;
		// The photo area is sized from the empty-photo drawable, so a loaded photo fits that same
		// box.
		setLayoutArea(resourceLayout,resourceId);
		
		resourceLayout = R.id.linearImageArea;
		resourceId = R.drawable.alarm_alert_img_empty;
		setLayoutArea(resourceLayout,resourceId);
		
	   return;
	}
	
	public void findView() {
		mTxtAlarmTime 	 = (TextView)findViewById(R.id.alarm_alert_time_text); 
        mTxtAlarmAMPM 	 = (TextView)findViewById(R.id.alarm_alert_AMPM_text);
        mTxtMemoTitle = (TextView)findViewById(R.id.memoTitle);
        mTxtMemoDate = (TextView)findViewById(R.id.memoDate);
        mTxtMemoBody = (TextView)findViewById(R.id.memoBody);
        mImgMemoPhoto = (ImageView)findViewById(R.id.memoPhoto);
        mBtnDismiss = (Button)findViewById(R.id.btnDismiss);
        mBtnSnooze  = (Button)findViewById(R.id.btnSnooze);
        
        return;
	}
	
	/*
	 * read memo id from intent
	 * */
	public void lookAtIntent() {
		Intent intent = getIntent();
        // A missing extra gives 0, which matches no memo row, so initLayout finishes the activity.
        mMemoId = intent.getLongExtra( "memo_id" , 0);
        
        return;
	}

	
	/*
	 * show memo and alarm info and start alarm tone
	 * */
    public void initLayout() {
    	boolean bDataMemo=false;
        /*
         * 1. check Snooze for 3 repeat and show layout or not 
         * */
		if(AlarmUtil.getSnoozeCount(this, mMemoId) == 3)
		{
			// After three snoozes only dismiss is offered.
			mBtnSnooze.setVisibility(View.GONE);
		}
		else {
			mBtnSnooze.setVisibility(View.VISIBLE);
		}
		
        /*
         * 2. read memo from DB
         * */
        ContentResolver cr = getContentResolver();
        String selectionMemo = "_id="+mMemoId;
        
    	Cursor cursorMemo = cr.query(StoryMemo.MemoColumns.CONTENT_URI, AlarmUtil.MEMO_PROJECTION, selectionMemo, null,
                "modified DESC");
		if(null != cursorMemo)
			bDataMemo=cursorMemo.moveToFirst();
		if(bDataMemo )
		{
			// Column indexes follow AlarmUtil.MEMO_PROJECTION: title, body, image, date, alarm
			// info, ringtone URI.
			String textTitle = cursorMemo.getString(AlarmUtil.COL_INDEX_TITLE);
			String textBody = cursorMemo.getString(AlarmUtil.COL_INDEX_BODY);
			String textImageUri = cursorMemo.getString(AlarmUtil.COL_INDEX_IMAGE);
			long   date = cursorMemo.getLong(AlarmUtil.COL_INDEX_DATE);
			String textAlarmInfo = cursorMemo.getString(AlarmUtil.COL_INDEX_ALARM_INFO);
			String textRingtoneUri = cursorMemo.getString(AlarmUtil.COL_INDEX_RINGTONE_URI);
			
			cursorMemo.close();

			mTxtMemoTitle.setText(textTitle);
			mTxtMemoDate.setText(getDateFormat(date));
			mTxtMemoBody.setText(textBody);
		    
			//hour,minute,repeat,daysOfWeek,ringtoneType[,year,month,day]
			String regularExpression = ",";
			// Needs at least five fields, or the index reads below throw. For example,
			// "19,5,1,4,2" gives 19:05, repeat 1 and ringtone type 2. Days of week (values[3]) is
			// not used here.
			final String[] values = textAlarmInfo.split(regularExpression);
			
			mHourOfDay	= Integer.valueOf(values[AlarmUtil.INDEX_HOUR_OF_DAY]);
			mMinute		= Integer.valueOf(values[AlarmUtil.INDEX_MINUTES]);
			mRepeat		= Integer.valueOf(values[AlarmUtil.INDEX_REPEAT]);
			//DaysOfWeek  
			mRingtoneType= Integer.valueOf(values[AlarmUtil.INDEX_RINGTONE_TYPE]);
            
			// Keeps today's date and the current seconds. Only hour and minute matter, because
			// only the time and the AM/PM field are shown.
			final Calendar alarmTime = Calendar.getInstance();
    		alarmTime.set(Calendar.HOUR_OF_DAY, mHourOfDay);
    		alarmTime.set(Calendar.MINUTE, mMinute);
			mTxtAlarmTime.setText(getTimeFormat(alarmTime.getTimeInMillis()));
			//am pm check

            int resId;

            switch (alarmTime.get(Calendar.AM_PM)) {
	        case Calendar.AM:    resId = R.string.am;  break;
	        case Calendar.PM:    resId = R.string.pm;  break;
	        default: resId = R.string.empty;
	        }
            mTxtAlarmAMPM.setText(resId);
            
			// "noProfile" marks a memo without a photo. Otherwise the text holds the image bytes,
			// one Latin-1 char per byte. If the bytes cannot be decoded, the bitmap is null and
			// the view shows nothing.
			if(textImageUri.equals("noProfile") ){
				mImgMemoPhoto.setImageDrawable(this.getResources().getDrawable(R.drawable.alarm_alert_img_empty));
			}
			else {
				byte[] bytes = EncodingUtils.getBytes(textImageUri, "ISO-8859-1");
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

				mImgMemoPhoto.setImageBitmap(bmp);
				mImgMemoPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			
	        /*
	         * 3. start music
	         * */
			Intent intentPlayAlarm = new Intent("com.ixralin.storymemo.alarm.ALARM_ALERT"); 
			// A service intent must name its package; the action then finds AlarmToneService.
			intentPlayAlarm.setPackage(getPackageName());
			// The service started by this action reads the URI and type from these extra keys.
			intentPlayAlarm.putExtra("intent.ringtone.uri", textRingtoneUri);
			intentPlayAlarm.putExtra("intent.ringtone.type", mRingtoneType);
	        startService(intentPlayAlarm);
		}
		else{
			if(null != cursorMemo)
				cursorMemo.close();
			// Without a memo row no tone is started. finish() only schedules closing, so onCreate
			// still runs the DB update and setNextAlert.
			finish();
		}
		
		return;
	}

	private String getTimeFormat(long dateTime)
	{
	 final Date date = new Date(dateTime);
	 // 12-hour format without AM/PM, so 19:05 shows as "7:05". The AM/PM text is set separately.
	 return DateFormat.format("h:mm", date).toString();
	}
	
	private String getDateFormat(long dateTime)
	{
	 final Date date = new Date(dateTime);
	 // Weekday name and two-digit day, for example "Monday.05".
	 return DateFormat.format("EEEE.dd", date).toString();
	}
	
	/**
	 * Runs only when repeat is not 1. Mode 1 is the value AlarmIcon draws with the off icon. The
	 * broadcast action carries the memo id, so only that memo's icon listener matches.
	 */
	public void updateMemoAlarmModeDB() {

		//reset AlarmMode unless repeat value is 1
		if( mRepeat != AlarmUtil.WEEKLY )
		{
			int alarmMode = AlarmUtil.OFF;
			
			/*
			 * 1. Control Alarm icon
			 */
			Intent iconIntent = new Intent(); 
			final String action = "com.ixralin.storymemo.alarmicon"+ mMemoId;
			iconIntent.putExtra("AlarmMode",  alarmMode);
			iconIntent.setAction(action);
			sendBroadcast(iconIntent);

			/*
			 * 2. Control updateAppWidget
			 */
			Intent widgetIntent = new Intent();
			widgetIntent.putExtra("UpdateFromAppWidget",  false);
			widgetIntent.putExtra("memo_id",  mMemoId); 
			widgetIntent.setAction("com.ixralin.storymemo.appwidget.UPDATE"); 
			sendBroadcast(widgetIntent);
			
			/*
			 * 3. update alarm mode of the memo in DB
			 * */
			ContentValues values = new ContentValues();
			values.put("alarm_mode", alarmMode);

	        String selection = "_id="+mMemoId;
			ContentResolver cr = getContentResolver();
			cr.update(StoryMemo.MemoColumns.CONTENT_URI, values, selection, null);
		}
		
		return;
	}
	
	public void registerTouchListener() {
		// Snooze gets the listener too, but mTouchEvent changes only the dismiss button's look.
		mBtnDismiss.setOnTouchListener(mTouchEvent);
		mBtnSnooze.setOnTouchListener(mTouchEvent);
	}
	
	
	/*
	 * Event Definition
	 * */
	public void onClickButton(View target) {
		final int id = target.getId();
		// Ids other than the two buttons are ignored.
		switch(id){
		case R.id.btnSnooze:
			snoozeAlarm();
			break;
			
		case R.id.btnDismiss:
			dismissAlarmAlert();
			break;
		}
	}
	
	/*
	 * Control alert
	 */
	public void dismissAlarmAlert()
	{
		/*
		 * Control Music
		 * Just Remove Snooze count
		 */
		stopService( new Intent("com.ixralin.storymemo.alarm.ALARM_ALERT").setPackage(getPackageName())); 
		// Clearing the count lets snooze show again on the memo's next alert.
		AlarmUtil.removeSnoozeCount(this, mMemoId);
		
    	/*
		 * Cancel Alarm Tray ICON
		 */
		NotificationManager nm = 
			(NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
		// The notification id is the memo id narrowed to int.
		nm.cancel((int)mMemoId);
		
		/*
		 * Finish Alarm Alert dialog
		 */
		finish();
	}
	
	/*
	 * Just Increase Snooze Count and dismiss alarm alert
	 */
	public void snoozeAlarm()
	{
		/*
		 * when Snooze increase count
		 * */
		AlarmUtil.setSnoozeCount(this, mMemoId);
		
		/*
		 * Control Music
		 */
		stopService(new Intent("com.ixralin.storymemo.alarm.ALARM_ALERT").setPackage(getPackageName()));
		
		/*
		 * Set snooze alarm
		 */
    	Alarms.enableSnoozeAlert(this, mMemoId);
       
		finish();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// super.onBackPressed() already finishes the activity. This call still stops the tone,
		// clears the snooze count and removes the notification.
		dismissAlarmAlert();
	}
	
	
}
