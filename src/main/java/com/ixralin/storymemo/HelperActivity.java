package com.ixralin.storymemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * Help pages in a ViewFlipper. A touch shows the next page and moves the page mark of
 * linearHelperIndicator with it; Back closes the screen.
 */
public class HelperActivity extends Activity {
	private ViewFlipper mFlipper;
	private LinearLayout mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_activity);

		mFlipper = (ViewFlipper) findViewById(R.id.viewFlipperHelper);
		mIndicator = (LinearLayout) findViewById(R.id.linearHelperIndicator);
		setPageMark();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mFlipper.showNext();
			setPageMark();
		}
		return true;
	}

	// The mark of the shown page is pagemark_f, the others pagemark_n.
	private void setPageMark() {
		int shown = mFlipper.getDisplayedChild();
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			((ImageView) mIndicator.getChildAt(i)).setImageResource(
					i == shown ? R.drawable.pagemark_f : R.drawable.pagemark_n);
		}
	}
}
