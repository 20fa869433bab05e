/*
 * Button that shows an on or off background and changes state only when setToggle or setChecked is
 * called. setOn and setOff keep mChecked and the image in step, picking the Korean image pair when
 * the configured locale language is ko.
 */
package com.ixralin.storymemo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixralin.storymemo.R;

public class PassiveToggle extends Button {
	private boolean mChecked;

	/**
	 * In both arrays, index 0 is the off image and index 1 the on image.
	 */
	private static final int[] TOGGLE_IMAGE = { R.drawable.toggle_off, R.drawable.toggle_on };
	private static final int[] TOGGLE_IMAGE_KO = { R.drawable.toggle_off_ko,
			R.drawable.toggle_on_ko };

	public PassiveToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChecked = false;
		// Width is fixed at 70 pixels, and every instance starts off.
		setWidth(70);
		setOff();
	}

	public PassiveToggle(Context context) {
		super(context);
		mChecked = false;
		setWidth(70);
		setOff();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setToggle() {
		if (mChecked)
			setOff();
		else
			setOn();
	}

	public void setChecked(boolean state) {
		if (state)
			setOn();
		else
			setOff();
	}

	private void setOn() {
		mChecked = true;
		// The locale is read on each change, so the image follows the configuration in effect at
		// call time.
		if (getResources().getConfiguration().locale.getLanguage().equals("ko"))
			this.setBackgroundResource(TOGGLE_IMAGE_KO[1]);
		else
			this.setBackgroundResource(TOGGLE_IMAGE[1]);
	}

	private void setOff() {
		mChecked = false;
		if (getResources().getConfiguration().locale.getLanguage().equals("ko"))
			this.setBackgroundResource(TOGGLE_IMAGE_KO[0]);
		else
			this.setBackgroundResource(TOGGLE_IMAGE[0]);
	}

}
