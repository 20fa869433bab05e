/*
 * Edits one alarm's settings handed in through the launching intent and hands them back as the
 * activity result. lookAtIntent unpacks a mode, an eight-entry int array and a ringtone URI string
 * into fields, initLayout mirrors them onto the views, and clicks routed through onClickButton
 * change the same fields, with weekdays and alert types kept as bitmasks. Time and date are edited
 * in managed picker dialogs that write into one shared Calendar used for both button labels. The
 * sound comes either from the system ringtone picker, answered in onActivityResult, or from a
 * media-store list of MP3 files with a preview player. saveAlarm packs the fields back under the
 * same extra keys, but only when at least one weekday and one alert type are set.
 */
package com.ixralin.storymemo.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ixralin.storymemo.R;

import java.util.Calendar;

/**
 * Both picker dialogs are built with this activity as their listener, so onTimeSet and onDateSet
 * are where chosen values arrive.
 */
public class AlarmMainActivity extends Activity
implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener
{
	/**
	 * Row checked in the MP3 list when no row's title matches the ringtone button's text.
	 */
	private static final int POS_DEFAULT = 0;

	private ToggleButton mBtnOnOff;
	private Button mBtnTime;
	private Button mBtnDate;
	private Button mBtnOnce;
	private Button mBtnWeekly;
	private ToggleButton mBtnBoxSun;
	private ToggleButton mBtnBoxMon;
	private ToggleButton mBtnBoxTue;
	private ToggleButton mBtnBoxWed;
	private ToggleButton mBtnBoxThu;
	private ToggleButton mBtnBoxFri;
	private ToggleButton mBtnBoxSat;
	private ToggleButton mBtnBoxRingtones;
	private ToggleButton mBtnBoxVibrate;
	private Button mBtnRingtoneName;
	private Button mBtnSave;
	private Button mBtnCancel;
	private ViewFlipper mViewFlipper;

	/**
	 * Loaded from the intent and changed only by the picker callbacks; mMonthOfYear is zero-based,
	 * as Calendar and DatePicker use it.
	 */
	private int mHourOfDay;
	private int mMinutes;
	private int mYear;
	private int mMonthOfYear;
	private int mDayOfMonth;	

	/**
	 * Rewritten to AlarmUtil.ON or AlarmUtil.OFF by setAlarmOnOff from the toggle's state.
	 */
	private int mAlarmMode;
	/**
	 * AlarmUtil.ONCE or AlarmUtil.WEEKLY; initRepeat stores any other incoming value as ONCE.
	 */
	private int mRepeat;
	/**
	 * Weekday bitmask read by initDayOfWeek with bit 0 for Sunday up to bit 6 for Saturday; zero
	 * blocks saving.
	 */
	private int mDaysOfWeek;
	/**
	 * Alert-type bitmask: bit 0 drives the ringtone box and bit 1 the vibrate box; zero blocks
	 * saving.
	 */
	private int mRingtoneType;
	/**
	 * Either a URI's text or the word silent, which stands for a null URI; may be null when the
	 * intent carried none.
	 */
	private String mRingtoneUriString;

	/**
	 * Previews the MP3 row tapped in the music list and is stopped by each button of that dialog.
	 */
	AlarmMediaPlayer mMediaPlayer = new AlarmMediaPlayer();
	/**
	 * Replaced only when the media query returns rows, so its indices match the rows of the list
	 * shown.
	 */
	private AlarmMusic mAudio;
	private int mCheckedAudioItemPosition;
	/**
	 * Set when the music dialog is built and read in onPrepareDialog, so the checked row is
	 * applied only to the list variant.
	 */
	private boolean bEnableMP3;

	/**
	 * initTime and onTimeSet set its clock fields, initDate and onDateSet its date fields, and
	 * both labels format the whole instant.
	 */
	Calendar mCalendar = Calendar.getInstance();
	/**
	 * Set in onCreate before findView reads it to pick button art.
	 */
	private Boolean mLanguageKor = false;
	
// Timepicker Dialog
	private static final int TimeDialog = 0;

// DatePicker Dialog
	private static final int DateDialog = 1;

// Alarm Sound Alert Dialog
	private static final int SoundTypeDialog = 2;
	/**
	 * TypeRingtoneDialog yields no dialog; onCreateDialog starts the system ringtone picker for it
	 * instead.
	 */
	private static final int TypeRingtoneDialog = 3;
	private static final int TypeMusicDialog = 4;
	/**
	 * Row 0 of the sound-type list goes to the system ringtone picker and row 1 to the MP3 list;
	 * other rows do nothing.
	 */
	DialogInterface.OnClickListener mClickListenerSoundType = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch(which)
			{
				case 0:
					showDialog(TypeRingtoneDialog);
					break;
				case 1:
					showDialog(TypeMusicDialog);
					break;
			}
		}
	};
	/**
	 * One listener serves the music dialog's rows and buttons: the framework's button constants
	 * are negative, so any non-negative which is a row index and lands in the default branch.
	 */
	DialogInterface.OnClickListener mClickListenerAudio = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch(which)
			{
				case Dialog.BUTTON_NEGATIVE:
					setAudioNegativeButton();
					break;					
				case Dialog.BUTTON_POSITIVE:
					setAudioPositiveButton();
					break;
				default:
					setAudioSingleChoiceItems(which);
					break;
			}
		}
	};
	public void setAudioItemChecked(int position)
	{
		mCheckedAudioItemPosition = position;
	}
	/**
	 * Called for every row while the list is built; the first row resets the position to row 0 and
	 * a row whose title equals the button text takes it.
	 */
	public void setAudioItemChecked(int position, String title)
	{
		// Example: the button shows B and rows are A then B; row 0 misses and resets to 0, row 1
		// matches and takes 1. A null title never matches.
		CharSequence currentBtnRingtoneName = mBtnRingtoneName.getText();
		boolean bResult = false;
		if(title != null)
		{
			bResult = title.equals(currentBtnRingtoneName);
		}
		if(bResult)
		{
			mCheckedAudioItemPosition = position;
		}
		else if(position == 0)
		{
			mCheckedAudioItemPosition = POS_DEFAULT;
		}
	}
	/**
	 * OK on the MP3 list: stores the checked row's URI text and labels the button with its title,
	 * or with the URI text when the row has no title; the preview stops either way.
	 */
	public void setAudioPositiveButton()
	{
		int index = mCheckedAudioItemPosition;
		if(index >= 0)
		{
			Uri ringtoneUri = mAudio.getUri(index);
			setAlarmRingtoneUriString(ringtoneUri);
			String ringtoneTitle = mAudio.getTitle(index);
			if(ringtoneTitle == null)
			{
				setAlarmRingtonesName(mRingtoneUriString);
			}
			else
			{
				setAlarmRingtonesName(ringtoneTitle);
			}
		}
		mMediaPlayer.stop();
	}
	/**
	 * Cancel on the MP3 list, and Close on the no-files message, stop the preview and reopen the
	 * sound-type choice.
	 */
	public void setAudioNegativeButton()
	{
		mMediaPlayer.stop();
		showDialog(SoundTypeDialog);
	}
	/**
	 * A tapped row plays at once: the earlier preview is stopped before a player is built for the
	 * new row's URI.
	 */
	public void setAudioSingleChoiceItems(int which)
	{
		mCheckedAudioItemPosition = which;
		mMediaPlayer.stop();
		Uri uri = mAudio.getUri(which);
		mMediaPlayer.create(this, uri);
		mMediaPlayer.play();
	}

// Select Tone Dialog
	private static final int INTENT_RESULT_GET_SOUND = 200;
	private Intent mRingtonePickerIntent = null;
	

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm_main_activity);

        // The locale flag has to be known before findView, which chooses Korean-labelled art from
        // it.
        if(String.valueOf(getResources().getConfiguration().locale).equals("ko_KR")) {
        	mLanguageKor = true;
        }
        
        findView();
        lookAtIntent();
        // Runs last because it needs both the views from findView and the values from
        // lookAtIntent.
        initLayout();

    }


	/**
	 * Managed dialogs: the framework calls this once per id and keeps the result, so current
	 * values are pushed in onPrepareDialog instead.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case TimeDialog :
				// false selects the 12-hour picker.
				dialog = new TimePickerDialog(this, this, mHourOfDay, mMinutes, false);
				return dialog;

			case DateDialog :
				dialog = new DatePickerDialog(this, this, mYear, mMonthOfYear, mDayOfMonth);
				return dialog;

			case SoundTypeDialog :
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.sound_type)
				.setItems(R.array.alarm_sound_type, mClickListenerSoundType)
				.setNegativeButton(R.string.cancel, null)
				.create();
				return dialog;

			case TypeRingtoneDialog:
				// Launches the system ringtone picker; no dialog is created here
				createAlarmRingtoneList(RingtoneManager.TYPE_RINGTONE);
				// Returning null leaves nothing stored for this id, so each later showDialog call
				// reaches this case again and relaunches the picker.
				return dialog;
			
			case TypeMusicDialog :
				// The media-store query runs only when this dialog is first built; its titles and
				// initial checked row stay fixed afterwards.
				bEnableMP3 = createAlarmAudioList();
				if(bEnableMP3)
				{
					dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.mp3_file)
					.setSingleChoiceItems(mAudio.getTitle(), mCheckedAudioItemPosition, mClickListenerAudio)
					.setPositiveButton(R.string.ok, mClickListenerAudio)
					.setNegativeButton(R.string.cancel, mClickListenerAudio)
					.create();
				}
				else
				{
					// With no MP3 rows only a message appears, and its Close button takes the same
					// listener's negative branch.
					dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.no_mp3)
					.setNegativeButton(R.string.close, mClickListenerAudio)
					.create();
				}
				return dialog;
		}
		return dialog;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			// Cached pickers keep the values of their first showing, so each opening re-seeds them
			// from the current fields.
			case TimeDialog :
				((TimePickerDialog)dialog).updateTime(mHourOfDay, mMinutes);
				break;
			case DateDialog :
				((DatePickerDialog)dialog).updateDate(mYear, mMonthOfYear, mDayOfMonth);
				break;
			case TypeMusicDialog:
				// Only the list variant has rows; the message variant has nothing to check.
				if(bEnableMP3) 
				{
					((AlertDialog)dialog).getListView().setItemChecked(mCheckedAudioItemPosition, true);
				}
				break;			
		}
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{      
			default:
				break;
			case INTENT_RESULT_GET_SOUND:
				// The picker reports a null URI for its silent choice, which
				// setAlarmRingtoneUriString stores as silent and the title lookup turns into the
				// silent label.
				if(resultCode == RESULT_OK)
				{
					Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					setAlarmRingtoneUriString(ringtoneUri);
					String ringtoneTitle = getAlarmRingtonesName(ringtoneUri);
					setAlarmRingtonesName(ringtoneTitle);
				}
			    // Cleared on any result so createAlarmRingtoneList, which refuses while this is
			    // set, can launch the picker again.
			    mRingtonePickerIntent = null;
				break;
		}
	}



	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
	    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// Seconds and milliseconds are zeroed so the instant sits exactly on the chosen minute.
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		mHourOfDay = hourOfDay;
		mMinutes = minute;

		setTimeLabel();
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Only the date fields change, so the time chosen earlier stays in the labelled instant.
		mCalendar.set(year, monthOfYear, dayOfMonth);

		mYear = year;
		mMonthOfYear = monthOfYear;
		mDayOfMonth = dayOfMonth;

		setDateLabel();
	}

	public void findView()
	{
		mBtnOnOff = (ToggleButton)findViewById(R.id.btnOnOff);
		mBtnTime = (Button)findViewById(R.id.btnTime);
		mBtnDate = (Button)findViewById(R.id.btnDate);
		mBtnOnce = (Button)findViewById(R.id.btnOnce);
		mBtnWeekly = (Button)findViewById(R.id.btnWeekly);
		mBtnBoxSun = (ToggleButton)findViewById(R.id.btnBoxSun);
		mBtnBoxMon = (ToggleButton)findViewById(R.id.btnBoxMon);
		mBtnBoxTue = (ToggleButton)findViewById(R.id.btnBoxTue);
		mBtnBoxWed = (ToggleButton)findViewById(R.id.btnBoxWed);
		mBtnBoxThu = (ToggleButton)findViewById(R.id.btnBoxThu);
		mBtnBoxFri = (ToggleButton)findViewById(R.id.btnBoxFri);
		mBtnBoxSat = (ToggleButton)findViewById(R.id.btnBoxSat);
		mBtnBoxRingtones = (ToggleButton)findViewById(R.id.btnBoxRingtones);
		mBtnBoxVibrate = (ToggleButton)findViewById(R.id.btnBoxVibrate);
		mBtnRingtoneName = (Button)findViewById(R.id.btnRingtoneName);
		mBtnSave = (Button)findViewById(R.id.btnSave);
		mBtnCancel = (Button)findViewById(R.id.btnCancel);
		
		// Korean-labelled art replaces the Save and Cancel backgrounds for the ko_KR locale.
		if(mLanguageKor) {
			mBtnSave.setBackgroundResource(R.drawable.common_btn_save_ko);
			mBtnCancel.setBackgroundResource(R.drawable.common_btn_cancel_ko);
		}
		
		mViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipperAlarmSetting);

		
	}
	public void lookAtIntent()
	{
		Intent intent = getIntent();

		int mode = 0;
		mode = intent.getIntExtra("AlarmMode", mode);

		// The array must be present with at least eight entries, ordered as saveAlarm writes it:
		// hour, minute, repeat, day mask, alert mask, year, zero-based month, day; otherwise the
		// indexing below throws.
		int[] info = intent.getIntArrayExtra("AlarmInfomation");
		String ringtoneUriString = intent.getStringExtra("AlarmRingtoneUriString");

		mAlarmMode = mode;
		mHourOfDay = info[0];
		mMinutes = info[1];
		mRepeat = info[2];
		mDaysOfWeek = info[3];
		mRingtoneType = info[4];
		mYear = info[5];
		mMonthOfYear = info[6];
		mDayOfMonth = info[7];
		mRingtoneUriString = ringtoneUriString;
	}

	/**
	 * Each step copies one group of fields onto its views; none of them reads the views back.
	 */
	public void initLayout()
	{
		initAlarmMode();
		initTime();
		initDate();
		initRepeat();
		initDayOfWeek();
		initRingtoneType();
		initRingtoneName();
	}
	public void initAlarmMode()
	{
		boolean checked = true;

		// Any mode but AlarmUtil.OFF shows as on, and setAlarmOnOff then rewrites mAlarmMode as
		// ON, so unknown values are saved as ON.
		switch(mAlarmMode)
		{
			case AlarmUtil.OFF:
				checked = false;
				break;
			default:
				break;
		}
		mBtnOnOff.setChecked(checked);
		setAlarmOnOff();
	}
	public void initTime()
	{
		mCalendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
		mCalendar.set(Calendar.MINUTE, mMinutes);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		setTimeLabel();
	}
	public void setTimeLabel()
	{
		mBtnTime.setText(getTimeFormat().format(mCalendar.getTime()));
	}
	private java.text.DateFormat getTimeFormat()
	{
		return android.text.format.DateFormat.getTimeFormat(this);
	}
	public void initDate()
	{
		// The three-argument Calendar.set leaves hour and minute untouched, so the label shows the
		// chosen day at the time initTime set.
		mCalendar.set(mYear, mMonthOfYear, mDayOfMonth);

		setDateLabel();
	}
	public void setDateLabel()
	{
		mBtnDate.setText(getDateFormat().format(mCalendar.getTime()));
	}
	private java.text.DateFormat getDateFormat()
	{
		return android.text.format.DateFormat.getDateFormat(this);
	}

	public void initRepeat()
	{
		switch(mRepeat)
		{
			// default shares the ONCE branch, so any unrecognised repeat value is shown and stored
			// as ONCE.
			default:
			case AlarmUtil.ONCE:
				setAlarmOnce();
				break;
			case AlarmUtil.WEEKLY:
				setAlarmWeekly();
				break;
		}
	}
	public void initDayOfWeek()
	{
		// Index i matches bit i of mDaysOfWeek, Sunday first.
		ToggleButton[] btnBoxDay = new ToggleButton[7];

		btnBoxDay[0] = mBtnBoxSun;
		btnBoxDay[1] = mBtnBoxMon;
		btnBoxDay[2] = mBtnBoxTue;
		btnBoxDay[3] = mBtnBoxWed;
		btnBoxDay[4] = mBtnBoxThu;
		btnBoxDay[5] = mBtnBoxFri;
		btnBoxDay[6] = mBtnBoxSat;

		for(int i=0; i<btnBoxDay.length; i++)
		{
			boolean checked = false;
			int day = 1<<i;
			// Example: mDaysOfWeek 34 (binary 0100010) yields 1 at i=1 and i=5, checking Monday
			// and Friday; every other box gets 0.
			int weekly = (mDaysOfWeek&day)>>i;

			if(weekly == 1)
			{
				checked = true;
			}
			btnBoxDay[i].setChecked(checked);
			// The one-argument overload only sets the box art; the mask already holds the loaded
			// bits and is left as is.
			setAlarmDay(btnBoxDay[i]);
		}
	}
	public void initRingtoneType()
	{
		ToggleButton[] btnBoxRingtoneType = new ToggleButton[2];

		btnBoxRingtoneType[0] = mBtnBoxRingtones;
		btnBoxRingtoneType[1] = mBtnBoxVibrate;

		for(int i=0; i<btnBoxRingtoneType.length; i++)
		{
			boolean checked = false;
			int type = 1<<i;
			// Example: mRingtoneType 2 leaves the ringtone box unchecked because 2&1 is 0, and
			// checks vibrate because (2&2)>>1 is 1.
			int ringtoneType = (mRingtoneType&type)>>i;

			if(ringtoneType == 1)
			{
				checked = true;
			}
			btnBoxRingtoneType[i].setChecked(checked);
			setAlarmRingtoneType(btnBoxRingtoneType[i]);
		}
	}
	public void initRingtoneName()
	{
		String ringtoneTitle = getAlarmRingtonesName(); 
		setAlarmRingtonesName(ringtoneTitle);
	}

	/**
	 * Click target shared by the screen's buttons, dispatched on view id. A ToggleButton has
	 * already flipped its checked state when this runs, so the setters read the new state.
	 */
	public void onClickButton(View target)
	{
		int id = target.getId();
		switch(id)
		{
			case R.id.btnSave :
				saveAlarm();
				break;
			case R.id.btnCancel :
				cancelAlarm();
				break;
			case R.id.btnOnOff :
				setAlarmOnOff();
				break;
			case R.id.btnTime :
				setAlarmTime();
				break;
			case R.id.btnOnce :
				setAlarmOnce();
				break;
			case R.id.btnWeekly :
				setAlarmWeekly();
				break;
			case R.id.btnDate :
				setAlarmDate();
				break;
			case R.id.btnBoxSun :
				// The AlarmUtil day and alert constants are the bits OR-ed into or cleared from
				// the masks.
				setAlarmDay(mBtnBoxSun,AlarmUtil.SUN);
				break;				
			case R.id.btnBoxMon :
				setAlarmDay(mBtnBoxMon,AlarmUtil.MON);
				break;
			case R.id.btnBoxTue :
				setAlarmDay(mBtnBoxTue,AlarmUtil.TUE);
				break;
			case R.id.btnBoxWed :
				setAlarmDay(mBtnBoxWed,AlarmUtil.WED);
				break;
			case R.id.btnBoxThu :
				setAlarmDay(mBtnBoxThu,AlarmUtil.THU);
				break;
			case R.id.btnBoxFri :
				setAlarmDay(mBtnBoxFri,AlarmUtil.FRI);
				break;
			case R.id.btnBoxSat :
				setAlarmDay(mBtnBoxSat,AlarmUtil.SAT);
				break;
			case R.id.btnBoxRingtones :
				setAlarmRingtoneType(mBtnBoxRingtones,AlarmUtil.RINGTONE);
				break;
			case R.id.btnBoxVibrate :
				setAlarmRingtoneType(mBtnBoxVibrate,AlarmUtil.VIBRATE);
				break;
			case R.id.btnRingtoneName :
				// The ringtone button goes straight to the system picker rather than the
				// sound-type list.
				showAlarmSoundTypeList();
				break;
		}
	}

	public void setAlarmOnOff()
	{
		if(mBtnOnOff.isChecked())
		{
			mBtnOnOff.setBackgroundResource(R.drawable.view_btn_on_short);
			mAlarmMode = AlarmUtil.ON;
		}
		else
		{
			mBtnOnOff.setBackgroundResource(R.drawable.view_btn_off_short);
			mAlarmMode = AlarmUtil.OFF;
		}
	}
	/**
	 * showDialog returns without waiting, so this refresh shows the current time; a new choice
	 * reaches the label through onTimeSet.
	 */
	public void setAlarmTime()
	{
		showDialog(TimeDialog);
		setTimeLabel();
	}
	public void setAlarmDate()
	{
		showDialog(DateDialog);
		setDateLabel();
	}
	public void setAlarmOnce()
	{
		mBtnOnce.setBackgroundResource(R.drawable.view_btn_radio_check);
		mBtnWeekly.setBackgroundResource(R.drawable.view_btn_radio_uncheck);
		mRepeat = AlarmUtil.ONCE;
		
		// Child 0 of the flipper goes with ONCE and child 1 with WEEKLY.
		mViewFlipper.setDisplayedChild(0);
		
	}
	public void setAlarmWeekly()
	{
		mBtnOnce.setBackgroundResource(R.drawable.view_btn_radio_uncheck);
		mBtnWeekly.setBackgroundResource(R.drawable.view_btn_radio_check);
		mRepeat = AlarmUtil.WEEKLY;
		
		mViewFlipper.setDisplayedChild(1);
		
	}
	/**
	 * Art-only overload used while initialising, when the masks already match the boxes.
	 */
	public void setAlarmDay(ToggleButton btnBoxDay)
	{
		if(btnBoxDay.isChecked())
		{
			btnBoxDay.setBackgroundResource(R.drawable.view_btn_box_check);
		}
		else
		{
			btnBoxDay.setBackgroundResource(R.drawable.view_btn_box_uncheck);
		}
	}
	/**
	 * Checking ORs the day's bits into the mask and unchecking clears exactly those bits, so other
	 * days are never affected.
	 */
	public void setAlarmDay(ToggleButton btnBoxDay, int day)
	{
		if(btnBoxDay.isChecked())
		{
			btnBoxDay.setBackgroundResource(R.drawable.view_btn_box_check);
			mDaysOfWeek |= day;
		}
		else
		{
			btnBoxDay.setBackgroundResource(R.drawable.view_btn_box_uncheck);
			mDaysOfWeek &= ~day;
		}
	}
	public void setAlarmRingtoneType(ToggleButton btnBoxRingtoneType)
	{
		if(btnBoxRingtoneType.isChecked())
		{
			btnBoxRingtoneType.setBackgroundResource(R.drawable.view_btn_box_check);
		}
		else
		{
			btnBoxRingtoneType.setBackgroundResource(R.drawable.view_btn_box_uncheck);
		}
	}
	/**
	 * Same pattern as the day boxes, applied to mRingtoneType.
	 */
	public void setAlarmRingtoneType(ToggleButton btnBoxRingtoneType, int type)
	{
		if(btnBoxRingtoneType.isChecked())
		{
			btnBoxRingtoneType.setBackgroundResource(R.drawable.view_btn_box_check);
			mRingtoneType |= type;
		}
		else
		{
			btnBoxRingtoneType.setBackgroundResource(R.drawable.view_btn_box_uncheck);
			mRingtoneType &= ~type;
		}
	}

	/**
	 * Returns true, after a toast naming the empty group, when the requested mask is zero; any
	 * other area value returns false.
	 */
	public boolean isAllUncheck(int area)
	{
		boolean bAllUnCheck = false;

		switch(area)
		{
			case AlarmUtil.AREA_DAY:
				if(mDaysOfWeek == 0)
				{
					String text = getString(R.string.all_uncheck_the_day);

					showToast(text);

					bAllUnCheck = true;
				}
				break;
			case AlarmUtil.AREA_RINGTONE:
				if(mRingtoneType == 0)
				{
					String text = getString(R.string.all_uncheck_alarm_type);

					showToast(text);

					bAllUnCheck = true;
				}
				break;
		}
		return bAllUnCheck;
	}
	public void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showAlarmSoundTypeList()
	{
		showDialog(TypeRingtoneDialog);
	}
	/**
	 * Fills mAudio from the external audio/mpeg rows in the provider's default order,
	 * pre-selecting the row whose title matches the button. Returns false when there is no cursor
	 * or no row, and then mAudio keeps any earlier contents.
	 */
	public boolean createAlarmAudioList()
	{
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = AlarmUtil.AUDIO_PROJECTION;

		String MIME_TYPE_AUDIO_MPEG = "audio/mpeg";
		String selection = "mime_type = ?";
		String[] selectionArgs = {MIME_TYPE_AUDIO_MPEG};

		String sortOrder = null;
		
		Cursor cursor = getContentResolver().query(uri,	projection, selection, selectionArgs, sortOrder);

		boolean bData = false;
		int length = 0;
		if(cursor != null)
		{
			// moveToFirst is false on an empty result, which skips the loop.
			bData = cursor.moveToFirst();
			length = cursor.getCount();
		}
		if(bData)
		{
			mAudio = new AlarmMusic(length);

			int columnIndexID = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int columnIndexTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);

			int index = 0;
			do
			{
				long id = cursor.getLong(columnIndexID);
				String title = cursor.getString(columnIndexTitle);

				setAudioItemChecked(index, title);

				mAudio.setInfo(index, id, title);

				index++;
			}
			while(cursor.moveToNext());
		}
		// The cursor is closed whether or not it had rows.
		if(cursor != null)
		{
			cursor.close();
		}
		
		return bData;
	}
	/**
	 * At most one picker request is pending: while mRingtonePickerIntent is set a call is ignored,
	 * and onActivityResult clears it.
	 */
	public void createAlarmRingtoneList(int ringtoneType)
	{
		if(mRingtonePickerIntent == null)
		{
		    mRingtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

			if(mRingtoneUriString != null)
			{
				boolean bResult = false;
				Uri ringtoneUri;
				String prefix = "content://media/external/audio";

				if(mRingtoneUriString != null)
				{
					bResult = mRingtoneUriString.startsWith(prefix);
				}
				// A stored media-store audio URI, such as the MP3 list writes, is not passed to
				// the picker; the default ringtone URI is preselected instead.
				if(bResult)
				{
					int type = RingtoneManager.TYPE_RINGTONE;
					ringtoneUri = RingtoneManager.getDefaultUri(type);
				}
				else
				{
					ringtoneUri = Uri.parse(mRingtoneUriString);
				}

				// For silent, and when no URI string is known, the picker starts with neither an
				// existing choice nor the type extra.
				if(!"silent".equals(mRingtoneUriString))
				{
					mRingtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
				    mRingtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
				}
			}
			
			startActivityForResult(mRingtonePickerIntent, INTENT_RESULT_GET_SOUND);
		}		
	}
	public void showAlarmRingtoneList()
	{
		if(mRingtonePickerIntent == null)
		{
		    mRingtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

			if(mRingtoneUriString != null)
			{
				Uri ringtoneUri = Uri.parse(mRingtoneUriString);

				if(!"silent".equals(mRingtoneUriString))
				{
					mRingtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
				}
			}
			
			startActivityForResult(mRingtonePickerIntent, INTENT_RESULT_GET_SOUND);
		}
	}
	/**
	 * A null URI is stored as the word silent, which getAlarmRingtonesName() maps back to the
	 * silent label.
	 */
	public void setAlarmRingtoneUriString(Uri ringtoneUri)
	{
		String ringtoneUriString;

		if(ringtoneUri != null)
		{
			ringtoneUriString = ringtoneUri.toString();
		}
		else
		{
			ringtoneUriString = "silent";
		}
		mRingtoneUriString = ringtoneUriString;
	}
	/**
	 * Default-ringtone URIs get the default label, others the title from RingtoneManager, or the
	 * no-title label when no Ringtone is returned; null means silent.
	 */
	public String getAlarmRingtonesName(Uri ringtoneUri)
	{
		String ringtoneTitle;
		if(ringtoneUri != null)
		{
			boolean defaultRingtone = RingtoneManager.isDefault(ringtoneUri);
			if(defaultRingtone)
			{
				ringtoneTitle = getString(R.string.default_ringtone);
			}
			else
			{
				Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
				if(ringtone != null)
				{
					ringtoneTitle = ringtone.getTitle(this);
				}
				else
				{
					ringtoneTitle = getString(R.string.no_title);
				}
			}
		}
		else
		{
			ringtoneTitle = getString(R.string.silent);
		}
		return ringtoneTitle;
	}
	/**
	 * Turns the stored string back into a label: silent maps to the silent label, anything else is
	 * parsed and resolved like a picker URI, and null puts a fixed error text on the button.
	 */
	public String getAlarmRingtonesName()
	{
		String ringtoneTitle;
		if(mRingtoneUriString != null)
		{
			if("silent".equals(mRingtoneUriString))
			{
				ringtoneTitle = getString(R.string.silent); 
			}
			else
			{
				Uri ringtoneUri = Uri.parse(mRingtoneUriString);
				ringtoneTitle = getAlarmRingtonesName(ringtoneUri); 
			}
		}
		else
		{
			ringtoneTitle = "Error UriString => null";
		}
		return ringtoneTitle;
	}
	public void setAlarmRingtonesName(String ringtoneTitle)
	{
		 mBtnRingtoneName.setText(ringtoneTitle);
	}

	public void saveAlarm()
	{
		// The day mask is checked even when repeat is ONCE; since && short-circuits, only the
		// first empty group's toast appears.
		if(!isAllUncheck(AlarmUtil.AREA_DAY) && !isAllUncheck(AlarmUtil.AREA_RINGTONE))
		{
			// Same order lookAtIntent reads, so the caller can unpack the result with the keys it
			// sent.
			int[] info = new int[] {mHourOfDay, mMinutes, mRepeat, mDaysOfWeek, mRingtoneType, mYear, mMonthOfYear, mDayOfMonth};

			Intent intent = new Intent();

			intent.putExtra("AlarmMode", mAlarmMode);
			intent.putExtra("AlarmInfomation", info);
			intent.putExtra("AlarmRingtoneUriString", mRingtoneUriString);

			setResult(RESULT_OK, intent);
			finish();
		}
	}
	public void cancelAlarm()
	{
		// No extras are set, so the caller gets nothing back.
		setResult(RESULT_CANCELED);
		finish();
	}
}
