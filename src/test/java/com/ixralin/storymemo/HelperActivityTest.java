/*
 * Builds the helper screen and checks that one release touch advances its ViewFlipper from page 0
 * to page 1 and gives the second page mark the pagemark_f drawable.
 */
package com.ixralin.storymemo;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

	@Test
	public void touchFlipsToTheNextPageAndMovesTheMark() {
		HelperActivity activity = Robolectric.buildActivity(HelperActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipperHelper);
		assertEquals(0, flipper.getDisplayedChild());
		long now = SystemClock.uptimeMillis();
		// The up event goes straight to the activity's onTouchEvent, with no down before it and no
		// path through the view tree, so this handler alone must turn the page.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(R.drawable.pagemark_f, Shadows.shadowOf(((android.widget.ImageView) activity.findViewById(R.id.helper_Indicator_02)).getDrawable()).getCreatedFromResId());
	}
}
