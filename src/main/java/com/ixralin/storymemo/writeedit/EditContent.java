/*
 * Lets the user edit a memo's title and body on a themed letter background and hands the text back
 * to the caller as an Activity result. onCreate fills both fields from the launching Intent's
 * extras and keeps a snapshot of them. Done returns the edited text, while Cancel and the Back key
 * return the snapshot; all three use RESULT_OK and a zoom transition, so the caller reads
 * result_title and result_content in every case.
 */
package com.ixralin.storymemo.writeedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixralin.storymemo.R;
import com.ixralin.storymemo.StoryMemo;

public class EditContent extends Activity{
	/**
	 * Set in onCreate when the resource locale prints exactly as ko_KR; in that case both buttons
	 * get Korean-labelled backgrounds.
	 */
	private Boolean mLanguageKor = false;

	/**
	 * Left padding in pixels for the body field; the other three sides get zero.
	 */
	private static final int leftPadding = 10;
	
	private LinearLayout mEditContentLayout; 
	private LinearLayout mEditContentLayoutTop; 
	private LinearLayout mEditContentLayoutBottom; 
	private EditText mEditTitle = null;
	private EditText mEditContent = null;
	/**
	 * Title and body as they were when the screen opened. Cancel and Back return these, so the
	 * caller's memo comes back unchanged.
	 */
	private String mTempTitle;
	private String mTempContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smemo_edit_content);

		/** CASTING MEMBER VARS */
		mEditContentLayoutTop = (LinearLayout)findViewById(R.id.txt_bg_top);
		mEditContentLayoutBottom = (LinearLayout)findViewById(R.id.txt_bg_bottom);
		mEditContentLayout = (LinearLayout)findViewById(R.id.edit_content_layout);
		mEditTitle = (EditText)findViewById(R.id.edit_title);	// put title here
		mEditContent = (EditText)findViewById(R.id.edit_content);	// put contents here
		mEditContent.setBackgroundColor(Color.TRANSPARENT);
		mEditContent.setPadding(leftPadding, 0, 0, 0);
		
		Intent IntentNote = getIntent();

		// The letterTheme extra is a number kept as a string. The same parsed index picks the top,
		// bottom and middle backgrounds from three parallel arrays, so it must be valid in each. A
		// non-numeric value throws NumberFormatException, and an Intent with no extras makes
		// getExtras() return null.
		mEditContentLayoutTop.setBackgroundResource(StoryMemo.LETTER_THEME_SHORT_TOP[Integer.parseInt(IntentNote.getExtras().getString("letterTheme"))]);
		mEditContentLayoutBottom.setBackgroundResource(StoryMemo.LETTER_THEME_BOTTOM[Integer.parseInt(IntentNote.getExtras().getString("letterTheme"))]);
		mEditContentLayout.setBackgroundResource(StoryMemo.LETTER_THEME_SET[Integer.parseInt(IntentNote.getExtras().getString("letterTheme"))]);
		
		mEditTitle.setText(IntentNote.getExtras().getString("edit_title"));
		// The snapshot is read back from the field after setText rather than taken from the extra
		// directly.
		mTempTitle = ( mEditTitle.getText().toString() );
		mEditContent.setText(IntentNote.getExtras().getString("edit_content"));
		mTempContent = ( mEditContent.getText().toString());
		
		if (String.valueOf(getResources().getConfiguration().locale).equals("ko_KR")) mLanguageKor = true;
		
		if(mLanguageKor){
			Button mLeftBtn = (Button)findViewById(R.id.leftBtn);
			Button mRightBtn = (Button)findViewById(R.id.rightBtn);
			mLeftBtn.setBackgroundResource(R.drawable.common_btn_done_ko);
			mRightBtn.setBackgroundResource(R.drawable.common_btn_cancel_ko);
		}
	}
	
	/**
	 * Done handler that takes the clicked view. Its window token is used to close the soft
	 * keyboard before the edited text is returned.
	 */
	public void softkeyDone(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		Intent resultValue = new Intent();
		
		resultValue.putExtra("result_title",(mEditTitle.getText().toString()));
		resultValue.putExtra("result_content", (mEditContent.getText().toString()));
		// Cancel and Back also use RESULT_OK, so a caller can tell the cases apart only by whether
		// the text changed.
		setResult(RESULT_OK, resultValue);
		
		finish();
		
		// Called right after finish() so the zoom animation replaces the default closing
		// transition.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	public void softkeyCancel(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		Intent resultValue = new Intent();
		
		// Returns the opening snapshot, not the current fields, so any edits are dropped.
		resultValue.putExtra("result_title",mTempTitle);
		resultValue.putExtra("result_content",mTempContent);
		setResult(RESULT_OK, resultValue);
		
		finish();
		
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
    /**
     * Back is handled like Cancel but does not hide the keyboard. Returning true consumes the key
     * so the superclass does not also act on it, and every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        switch (keyCode){
        case KeyEvent.KEYCODE_BACK:
        	Intent resultValue = new Intent();
    		
    		resultValue.putExtra("result_title",mTempTitle);
    		resultValue.putExtra("result_content",mTempContent);
    		setResult(RESULT_OK, resultValue);
    		
        	finish();
    		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            return true;
        }

        return super.onKeyDown(keyCode,  event);
    }
}
